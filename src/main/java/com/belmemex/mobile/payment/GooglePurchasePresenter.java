/*
 * Drives Google Play billing for the app and checks each purchase with the app's server.
 * initBilling must run first, because it builds the GoogleBillingUtil that connectBilling,
 * purchase, restorePurchases, querySkuDetails and disconnect all use; billing events then arrive
 * on the inner BillingListener. A successful Play purchase is added to a "PurchaseCache" list in
 * preferences and handed to the PurchaseListener, and startVerify sends it to ServerApi.play,
 * retrying on failure. Whenever the server accepts a purchase, cached entries whose JSON contains
 * the returned transaction id are dropped, while restorePurchases resends cached entries and the
 * purchases Play still reports.
 */
package com.belmemex.mobile.payment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tordevio.billingclient.util.GoogleBillingUtil;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.ReqPlay;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspCreateCharge;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.entity.purchase.PurchaseCache;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.RestoreSuccessEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.DialogUtils;
import com.brivotra.shadowsocks.utils.ConversionTracker;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchasePresenter implements BillingHelper {

    /**
     * Set only by the constructor; server callbacks still test it for null before dismissing the
     * loading view or touching the cache.
     */
    private BaseForNormalActivity activity;
    /**
     * Null until initBilling runs, and every billing call here dereferences it, so initBilling has
     * to come first.
     */
    private GoogleBillingUtil billingUtil;
    /**
     * May be null; each call site checks it before reporting purchase, verification, SKU or charge
     * results.
     */
    private PurchaseListener listener;
    /**
     * The purchase currently being verified, written by onPurchaseSuccess and by startVerify and
     * resent unchanged on each retry in verifyPurchase.
     */
    private String originalJson, signature;
    /**
     * Counts verifyPurchase attempts for the current purchase; startVerify resets it.
     */
    private int retryCount = 0;
    /**
     * Product from the latest purchase call; onVerifySuccess reads its id and price, so a
     * verification with no earlier purchase call skips purchase tracking.
     */
    private GoodsInfo goods;

    /**
     * A single listener instance, registered with the billing utility in initBilling.
     */
    private BillingListener billingListener = new BillingListener();

    public GooglePurchasePresenter(BaseForNormalActivity activity) {
        this.activity = activity;
    }

    /**
     * Resends one cached purchase to ServerApi.play and prunes the cache based on the answer. The
     * loading view appears only when showLoading is false, the same value restorePurchases uses
     * for a visible restore.
     */
    private void restoreCachedPurchase(String originalJson, String signature,
                                       final boolean showLoading) {
        if (activity != null && !showLoading) {
            activity.showLoadingWithText(activity.getString(R.string.check_result), false);
        }
        // A non-empty install referrer saved under "AdInstallReferrer" is sent through the
        // three-argument ReqPlay; an empty one falls back to the two-argument form. verifyPurchase
        // and restoreSubscription build their requests the same way.
        String af_channel = (String) PrefsUtils.getValue(activity, "AdInstallReferrer", "");
        ReqPlay req = TextUtils.isEmpty(af_channel)
                ? new ReqPlay(originalJson, signature)
                : new ReqPlay(originalJson, signature, af_channel);
        ServerApi.play(req, new RequestManager.RequestCallback<RspPlay>() {

            @Override
            public void onError2(RequestError e) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                // Only for error code 40031 is the message parsed as JSON to read
                // channel_transaction_id and drop the matching cached entry; any other error
                // leaves the cache as it is.
                if (e != null && e.getCode() == 40031) {
                    int index = -1;
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(e.getMsg());
                    String transactionId = (String) object.get("channel_transaction_id");
                    List<PurchaseCache> cache = (List<PurchaseCache>) PrefsUtils.readObject(activity,
                            "PurchaseCache");
                    if (!CollectionUtils.isEmpty(cache)) {
                        // index ends at the last match, so if the same transaction is cached
                        // twice, only the later copy goes per error; an empty id matches nothing
                        // and leaves index at -1.
                        for (int i = 0; i < cache.size(); i++) {
                            if (!TextUtils.isEmpty(transactionId) && cache.get(i).getOriginalJson().contains(transactionId)) {
                                index = i;
                            }
                        }
                        if (index >= 0) {
                            cache.remove(index);
                        }
                        // Written back even when nothing matched, which stores the list unchanged.
                        PrefsUtils.putObject(activity, "PurchaseCache", cache);
                    }
                }
            }

            @Override
            public void onSuccess(RspPlay rspPlay) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                ServerApi.getMisInfo(null);
                ConversionTracker.trackEvent(activity, "RestoreSuccess google");
                List<PurchaseCache> cache = (List<PurchaseCache>) PrefsUtils.readObject(activity,
                        "PurchaseCache");
                if (!CollectionUtils.isEmpty(cache)) {
                    // Unlike the error path, this removes every cached entry whose JSON contains
                    // the returned transaction id, through the iterator so that removing while
                    // looping does not throw.
                    Iterator<PurchaseCache> iterator = cache.iterator();
                    while (iterator.hasNext()) {
                        PurchaseCache purchaseCache = iterator.next();
                        if (!TextUtils.isEmpty(rspPlay.getChannel_transaction_id()) && purchaseCache.getOriginalJson().contains(rspPlay.getChannel_transaction_id())) {
                            iterator.remove();
                        }
                    }
                    PrefsUtils.putObject(activity, "PurchaseCache", cache);
                }
            }
        });
    }

    /**
     * Retries until retryCount passes 3. startVerify zeroes the counter and verifyPurchase raises
     * it before each request, so failures on attempts 1 to 3 retry and the fourth is final: it
     * logs the message as a conversion event and reports flag 2 with a null response.
     */
    private void onVerifyFailed(String errorMessage) {
        if (retryCount > 3) {
            if (activity != null) {
                ConversionTracker.trackEvent(activity, "Failed: " + errorMessage);
            }
            if (listener != null) {
                listener.onPurchaseResult(2, null);
            }
        } else {
            verifyPurchase();
        }
    }

    /**
     * Records analytics for a verified purchase only; verifyPurchase notifies the listener after
     * this returns.
     */
    private void onVerifySuccess(RspPlay rspPlay) {
        if (activity == null) {
            return;
        }
        ConversionTracker.trackEvent(activity, "PatchSuccess google");
        if (rspPlay != null && goods != null) {
            // For example, a present_price of 499 gives 4.99, which the int cast on the next line
            // truncates to 4 before tracking.
            double price = goods.present_price / 100.0;
            ConversionTracker.trackPurchase(activity, goods.id, rspPlay.user_id, (int) price, BaseApp.currency);
        }

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "pay_check_charge_success");
        AnalyticsFacade.getInstance().logEventParams(activity, "sponsor_result", data);
    }

    /**
     * retryCount goes up before the request, so onVerifyFailed sees how many attempts have already
     * been sent.
     */
    private void verifyPurchase() {
        retryCount++;
        if (activity != null) {
            activity.showLoadingWithText(activity.getString(R.string.check_result), false);
        }
        String af_channel = (String) PrefsUtils.getValue(activity, "AdInstallReferrer", "");
        ReqPlay req = TextUtils.isEmpty(af_channel)
                ? new ReqPlay(originalJson, signature)
                : new ReqPlay(originalJson, signature, af_channel);
        ServerApi.play(req, new RequestManager.RequestCallback<RspPlay>() {

            @Override
            public void onError2(RequestError e) {
                if (activity != null) {
                    activity.dismissLoading();
                }
                String errorMessage = "";
                // Only an error with a non-empty message goes on to onVerifyFailed; a null error
                // or a blank message dismisses loading without a retry or a listener call.
                if (e != null && !TextUtils.isEmpty(e.getMsg())) {
                    errorMessage = e.getMsg();
                    onVerifyFailed(errorMessage);
                }
            }

            @Override
            public void onSuccess(RspPlay rspPlay) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                // Order is analytics, then flag 1 with the server response to the listener, then
                // cache pruning; the null check above skips all three.
                onVerifySuccess(rspPlay);
                if (listener != null) {
                    listener.onPurchaseResult(1, rspPlay);
                }
                List<PurchaseCache> cache = (List<PurchaseCache>) PrefsUtils.readObject(activity,
                        "PurchaseCache");
                if (!CollectionUtils.isEmpty(cache)) {
                    Iterator<PurchaseCache> iterator = cache.iterator();
                    while (iterator.hasNext()) {
                        PurchaseCache purchaseCache = iterator.next();
                        // Every cached copy of the verified transaction goes, so restorePurchases
                        // will not resend it.
                        if (!TextUtils.isEmpty(rspPlay.getChannel_transaction_id()) && purchaseCache.getOriginalJson().contains(rspPlay.getChannel_transaction_id())) {
                            iterator.remove();
                        }
                    }
                    PrefsUtils.putObject(activity, "PurchaseCache", cache);
                }
            }
        });
    }

    /**
     * Sends a purchase that Play still reports to ServerApi.play without touching the local cache.
     * When showLoading is false, the result is also shown as a toast.
     */
    private void restoreSubscription(String originalJson, String signature, final boolean showLoading) {
        if (activity != null && !showLoading) {
            activity.showLoadingWithText(activity.getString(R.string.check_result), false);
        }
        String af_channel = (String) PrefsUtils.getValue(activity, "AdInstallReferrer", "");
        ReqPlay req = TextUtils.isEmpty(af_channel)
                ? new ReqPlay(originalJson, signature)
                : new ReqPlay(originalJson, signature, af_channel);
        ServerApi.play(req, new RequestManager.RequestCallback<RspPlay>() {

            @Override
            public void onError2(RequestError e) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                if (!showLoading) {
                    String errorMessage = "";
                    if (e != null && !TextUtils.isEmpty(e.getMsg())) {
                        errorMessage = e.getMsg();
                        ToastUtils.show(activity, errorMessage);
                    }
                }
            }

            @Override
            public void onSuccess(RspPlay rspPlay) {
                if (activity == null) {
                    return;
                }
                activity.dismissLoading();
                if (!showLoading) {
                    ToastUtils.show(activity, activity.getString(R.string.restore_success));
                }
                // Posted once for each accepted purchase whatever showLoading is, so one restore
                // can post several events.
                org.greenrobot.eventbus.EventBus.getDefault().post(new RestoreSuccessEvent());
            }
        });
    }

    @Override
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void connectBilling() {
        billingUtil.connect(activity);
    }

    @Override
    public void initBilling() {
        // Registers billingListener with the shared GoogleBillingUtil instance and keeps the built
        // utility for all later calls.
        billingUtil = GoogleBillingUtil.getInstance().addListener(activity, billingListener).build(activity);
    }

    /**
     * Resends three sources to the server: cached purchases not yet confirmed, subscriptions Play
     * reports and in-app purchases Play reports, the last two limited to this app's package name.
     * Each request runs on its own, so several loading and toast cycles can overlap.
     */
    @Override
    public void restorePurchases(boolean showLoading) {
        LogUtils.i("restore");
        // Becomes true if any source yields something to send; with showLoading false and nothing
        // found, the user gets the no-order toast.
        boolean conformRestore = false;
        List<PurchaseCache> cache = (List<PurchaseCache>) PrefsUtils.readObject(activity,
                "PurchaseCache");
        if (!CollectionUtils.isEmpty(cache)) {
            conformRestore = true;
            for (PurchaseCache purchaseCache : cache) {
                restoreCachedPurchase(purchaseCache.getOriginalJson(),
                        purchaseCache.getSignature(), showLoading);
            }
        }

        List<Purchase> purchases = billingUtil.querySubscriptionPurchases(activity);
        String packageName = DeviceUtils.getPackageName();
        if (!CollectionUtils.isEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                if (purchase.getPackageName().equals(packageName)) {
                    conformRestore = true;
                    restoreSubscription(purchase.getOriginalJson(), purchase.getSignature(), showLoading);
                }
            }
        }

        List<Purchase> purchaseHistory = billingUtil.queryInAppPurchases(activity);
        if (!CollectionUtils.isEmpty(purchaseHistory)) {
            for (Purchase purchase : purchaseHistory) {
                if (purchase.getPackageName().equals(packageName)) {
                    conformRestore = true;
                    restoreSubscription(purchase.getOriginalJson(), purchase.getSignature(), showLoading);
                }
            }
        }

        if (!showLoading) {
            if (!conformRestore) {
                ToastUtils.show(activity, activity.getString(R.string.no_restore_order));
            }
        }
    }

    @Override
    public void purchase(final GoodsInfo goodsInfo) {
        // Kept so onVerifySuccess can report this product's id and price.
        goods = goodsInfo;
        int status = -1;
        // Without cached account info, uid stays empty and status stays -1, which leads to the
        // new-subscription branch below.
        String uid = "";
        RspMisInfo rspMisInfo = RspBase.getCache(RspMisInfo.class);
        if (rspMisInfo != null) {
            uid = String.valueOf(rspMisInfo.user_id);
            status = rspMisInfo.getGoogle_subscription_status();
        }
        // Any type other than "subscription" is bought as an in-app product with no further
        // checks.
        if (!goodsInfo.getType().equals("subscription")) {
            if (activity != null) {
                billingUtil.purchaseInApp(activity, goodsInfo.google_product_id, uid);
            }
            return;
        }

        List<Purchase> purchases = billingUtil.querySubscriptionPurchases(activity);
        if (CollectionUtils.isEmpty(purchases)) {
            // Play shows no subscription on this device but the server reports a positive status:
            // no purchase starts, and the confirm dialog's button only asks for fresh account
            // info.
            if (status > 0) {
                if (activity == null) {
                    return;
                }
                DialogUtils.showConfirm(activity,
                        activity.getString(R.string.subscription_txt1),
                        new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                ServerApi.getMisInfo(null);
                            }
                        });
            } else {
                if (activity != null) {
                    billingUtil.purchaseSubscription(activity, goodsInfo.getGoogle_product_id(), uid, "", "");
                }
            }
        } else {
            if (activity == null) {
                return;
            }
            Purchase oldPurchase = null;
            // The last purchase with this app's package name wins; its SKU and purchase token go
            // to purchaseSubscription next to the new product id, while no match sends empty
            // strings as for a first subscription.
            for (Purchase purchase : purchases) {
                if (purchase.getPackageName().equals(DeviceUtils.getPackageName())) {
                    oldPurchase = purchase;
                }
            }
            if (oldPurchase == null) {
                billingUtil.purchaseSubscription(activity, goodsInfo.getGoogle_product_id(), uid, "", "");
            } else {
                billingUtil.purchaseSubscription(activity, goodsInfo.getGoogle_product_id(), uid, oldPurchase.getSku(), oldPurchase.getPurchaseToken());
            }
        }
    }

    @Override
    public void setSkus(@Nullable String[] inAppSKUS, @Nullable String[] subscriptionSkus) {
        LogUtils.i("inAppSKUS " + (inAppSKUS.length) + " | setSkus = " + subscriptionSkus.length);
        GoogleBillingUtil.setSkus(inAppSKUS, subscriptionSkus);
    }

    @Override
    public void disconnect() {
        billingUtil.disconnect(activity);
    }

    /**
     * Stores the purchase that all retries will resend and starts the first attempt.
     */
    @Override
    public void startVerify(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        retryCount = 0;
        verifyPurchase();
    }

    /**
     * Asks the server whether a web charge was paid; the result reaches the listener's onError
     * with 1 (paid) or 2.
     */
    @Override
    public void checkCharge(int chargeId) {
        ServerApi.checkCharge(chargeId, null, new RequestManager.RequestCallback<RspCreateCharge>() {
            @Override
            public void onError2(RequestError e) {
                if (listener != null) {
                    // A failed request reports code 2 with the server message, or with an empty
                    // message when no error object came back.
                    listener.onError(2, e == null ? "" : e.getMsg(), "");
                }
            }

            @Override
            public void onSuccess(RspCreateCharge rsp) {
                if (listener != null) {
                    listener.onError(rsp.charge != null && rsp.charge.paid ? 1 : 2, "", "");
                }
            }
        });
    }

    @Override
    public void querySkuDetails() {
        billingUtil.querySkuDetails(activity);
    }

    /**
     * These three callbacks do nothing; billing connects and disconnects only through
     * connectBilling and disconnect.
     */
    @Override
    public void onLifecycleEvent(int event) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Receives GoogleBillingUtil events. Most handlers only log and pass on to the base class,
     * while purchase success, SKU queries and setup success feed the presenter's state and
     * listener.
     */
    private class BillingListener extends com.tordevio.billingclient.util.OnGoogleBillingListener {
        @Override
        public void onDisconnected(boolean cache) {
            super.onDisconnected(cache);
        }

        @Override
        public void onConsumeSuccess(@NonNull String purchaseToken, boolean cache) {
            super.onConsumeSuccess(purchaseToken, cache);
            LogUtils.i("onConsumeSuccess " + purchaseToken);
        }

        @Override
        public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean cache) {
            super.onError(tag, cache);
            LogUtils.i("onError");
        }

        @Override
        public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int error,
                           boolean cache) {
            super.onFail(tag, error, cache);
            LogUtils.i("onFail: " + error);
        }

        @Override
        public boolean onPurchaseSuccess(@NonNull Purchase purchase, boolean cache) {
            // Becomes the current purchase and is added to the preference cache before the
            // listener hears of it, so restorePurchases can replay it even if verification never
            // finishes.
            originalJson = purchase.getOriginalJson();
            signature = purchase.getSignature();
            PurchaseCache purchaseCache = new PurchaseCache(originalJson, signature);
            List<PurchaseCache> cache1 = (List<PurchaseCache>) PrefsUtils.readObject(activity,
                    "PurchaseCache");
            // A missing or empty list starts fresh; there is no duplicate check, so a purchase
            // reported twice is cached twice.
            if (CollectionUtils.isEmpty(cache1)) {
                cache1 = new ArrayList<>();
            }
            cache1.add(purchaseCache);
            PrefsUtils.putObject(activity, "PurchaseCache", cache1);
            LogUtils.i("onPurchaseSuccess ");
            if (listener != null) {
                listener.onPurchaseComplete(originalJson, signature);
            }
            return super.onPurchaseSuccess(purchase, cache);
        }

        @Override
        public void onRecordsLoaded(@NonNull List<PurchaseHistoryRecord> purchases) {
            super.onRecordsLoaded(purchases);
        }

        @Override
        public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> list, boolean cache) {
            super.onQuerySuccess(skuType, list, cache);
            LogUtils.i("onQuerySuccess skuType " + skuType + " |  list = " + list);
            // Each SKU becomes an object with sku, price, micros_price and price_currency_code; an
            // entry whose JSON building throws is skipped, and the listener hears only when at
            // least one entry was built.
            if (!CollectionUtils.isEmpty(list)) {
                JSONArray skuDetailsArray = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    LogUtils.i("  " + list.get(i).toString());
                    try {
                        JSONObject object = new JSONObject();
                        object.put("sku", list.get(i).getSku());
                        object.put("price", list.get(i).getPrice());
                        // Micros are the price times 1,000,000, so a price of 4.99 arrives as
                        // 4990000.
                        object.put("micros_price", list.get(i).getPriceAmountMicros());
                        object.put("price_currency_code", list.get(i).getPriceCurrencyCode());
                        skuDetailsArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (skuDetailsArray.length() > 0) {
                    if (listener != null) {
                        listener.onSkuDetails(skuDetailsArray);
                    }
                }
            }
        }

        @Override
        public boolean onPurchaseCheck(@NonNull String skuType, @NonNull Purchase purchase, boolean cache) {
            return super.onPurchaseCheck(skuType, purchase, cache);
        }

        @Override
        public void onSetupSuccess(boolean cache) {
            super.onSetupSuccess(cache);
            LogUtils.i("onSetupSuccess ");
            if (listener != null) {
                // Called every time setup succeeds, not just the first time.
                listener.onBillingReady();
            }
        }
    }
}
