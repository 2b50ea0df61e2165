/*
 * Checks a finished payment and shows its outcome. onCreate reads the extras set by startWithGoods
 * or startWithOrder, then startPayment creates a BillingHelper, registers a PurchaseListener and
 * calls checkPayment. checkPayment checks a store purchase when the purchase JSON and signature
 * are present, and a server charge when chargeId is set. The helper reports back through
 * onPurchaseResult or onError; showResult turns code 1 into the success screen and code 2 into the
 * failure screen, and the success branches send conversion and analytics events. payStatus then
 * decides whether the button closes the screen or runs the check again.
 */
package com.belmemex.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.mobile.R;
import com.belmemex.mobile.data.PaySuccessEvent;
import com.belmemex.mobile.payment.BillingFactory;
import com.belmemex.mobile.payment.BillingHelper;
import com.belmemex.mobile.payment.PurchaseListener;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.event.AnalyticsFacade;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.brivotra.shadowsocks.net.ServerApi;
import com.brivotra.shadowsocks.utils.ConversionTracker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import java.util.HashMap;

public class PayResultActivity extends BaseForNormalActivity implements View.OnClickListener {


    private OrderInfo orderInfo;
    /**
     * Holds -1 when the intent has no "chargeId" extra, which skips the charge check.
     */
    private int chargeId;
    /**
     * The last result code from showResult. It stays -1 until a result arrives, so button taps do
     * nothing before then.
     */
    private int payStatus = -1;
    private BillingHelper payHelper;
    private Button actionButton;
    private TextView nameView;
    private ImageView statusImage;

    /**
     * Purchase JSON and signature from startWithGoods; checkPurchase runs only when both are
     * non-empty.
     */
    private String originalJson;
    private String signature;
    private GoodsInfo goodsInfo;

    private void startPayment() {
        // Each screen creates its own helper, and onDestroy releases it.
        payHelper = BillingFactory.create(this);
        payHelper.setPurchaseListener(new PurchaseListener() {
            @Override
            public void onBillingReady() {

            }

            @Override
            public void onPurchaseComplete(String orderId, String token) {
            }

            @Override
            public void onSkuDetails(JSONArray skuDetailArray) {
            }


            @Override
            public void onPurchaseResult(int code, RspPlay response) {
                // Code 1 updates the screen first, then refreshes the mis info and records the
                // store purchase.
                showResult(code);
                if (code == 1)
                    reportGooglePaySuccess(response);
            }

            @Override
            public void onError(int responseCode, String billingResult, String code) {
                // onError also passes its code to showResult, and a code of 1 here is reported as
                // a successful charge.
                showResult(responseCode);
                if (responseCode == 1)
                    reportChargeSuccess();
            }

            @Override
            public void onOrderResult(int responseCode, OrderInfo orderInfo) {
            }
        });
        // The listener is registered before the check starts, since every result reaches the
        // screen only through it.
        checkPayment();
    }

    private void checkPayment() {
        // With startWithGoods, chargeId is -1 and only this branch runs; with startWithOrder there
        // is no JSON or signature, so only the charge branch runs. Both run if the intent carries
        // both sets of extras.
        if (!TextUtils.isEmpty(originalJson) && !TextUtils.isEmpty(signature))
            payHelper.checkPurchase(originalJson, signature);
        if (chargeId != -1)
            payHelper.checkCharge(chargeId);
    }


    /**
     * Report a successful charge
     */
    private void reportChargeSuccess() {
        ConversionTracker.trackEvent(this, "PatchSuccess");
        if (orderInfo != null) {

            // orderInfo is set only by startWithOrder; its amount is divided by 100 before being
            // tracked.
            ConversionTracker.trackPurchase(this, orderInfo.goods_id, orderInfo.user_id, orderInfo.amount / 100, BaseApp.currency);

        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("type", "pay_check_charge_success");
        AnalyticsFacade.getInstance().logEventParams(this, "sponsor_result", eventParams);
    }


    private void reportGooglePaySuccess(RspPlay response) {
        //更新mis信息
        ServerApi.getMisInfo(new RequestManager.RequestCallback<RspMisInfo>() {
            @Override
            public void onSuccess(RspMisInfo response) {
                if (response != null) {
                    response.setCache();
                    // Posts a LoginStateEvent(false) after caching the new mis info so that subscribers
                    // can refresh.
                    EventBus.getDefault().post(new LoginStateEvent(false));
                }
            }

            @Override
            public void onError2(RequestError requestError) {
            }
        });
        // These tracking calls run right away, without waiting for the mis info request to finish.
        ConversionTracker.trackEvent(this, "PatchSuccess google");
        if (response != null && goodsInfo != null) {
            // present_price is divided by 100.0 and then truncated by the int cast; for example,
            // 1999 becomes 19.99 and then 19.
            ConversionTracker.trackPurchase(this, goodsInfo.id, response.user_id, (int) (goodsInfo.present_price / 100.0), BaseApp.currency);
        }
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("type", "pay_check_charge_success");
        AnalyticsFacade.getInstance().logEventParams(this, "sponsor_result", eventParams);
    }

    private void showResult(int code) {
        // The button becomes clickable once any result arrives, but only codes 1 and 2 change its
        // text and what a tap does.
        actionButton.setClickable(true);
        payStatus = code;
        // Code 1 shows success and posts PaySuccessEvent; code 2 shows failure and offers a retry;
        // any other code only updates payStatus.
        if (code == 1) {
            nameView.setText(getString(R.string.pay_success));
            statusImage.setImageResource(R.drawable.account_img_pay_success);
            actionButton.setText(getString(R.string.go_back_main));
            EventBus.getDefault().post(new PaySuccessEvent());
        } else if (code == 2) {
            nameView.setText(getString(R.string.pay_failed));
            statusImage.setImageResource(R.drawable.account_img_pay_fail);
            actionButton.setText(getString(R.string.reflash_pay));
        }
    }

    /**
     * Start this activity
     *
     * @param context
     */

    public static void startWithGoods(Context context, GoodsInfo goodsInfo, String json, String signature) {
        if (context == null) return;
        Intent intent = new Intent(context, PayResultActivity.class);
        // The extra keys must match the ones read in onCreate. chargeId is not set here, so it
        // defaults to -1 and only the purchase check runs.
        intent.putExtra("good_info", goodsInfo);
        intent.putExtra("mOriginalJson", json);
        intent.putExtra("mSignature", signature);
        context.startActivity(intent);
    }

    public static void startWithOrder(Context context, OrderInfo orderInfo, int chargeId) {
        if (context == null) return;
        Intent intent = new Intent(context, PayResultActivity.class);
        // No purchase JSON or signature is sent, so only the charge check runs on this path.
        intent.putExtra("order_info", orderInfo);
        intent.putExtra("chargeId", chargeId);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            // After success the button closes the screen; after failure it repeats the same checks
            // with the existing helper.
            if (payStatus == 1) {
                finish();
            } else if (payStatus == 2) {
                if (payHelper != null)
                    checkPayment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On API level 26 the orientation is left unspecified, and every other level is locked to
        // portrait; this is set before super.onCreate.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("order_info");
        chargeId = getIntent().getIntExtra("chargeId", -1);
        originalJson = getIntent().getStringExtra("mOriginalJson");
        signature = getIntent().getStringExtra("mSignature");
        goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("good_info");
        actionButton = findViewById(R.id.btn);
        nameView = findViewById(R.id.tv_name);
        statusImage = findViewById(R.id.iv_status);

        findViewById(R.id.btn).setOnClickListener(this);
        // This must come after the view lookups, because results from the helper call showResult,
        // which writes to these views.
        startPayment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper created in startPayment, if one was created.
        if (payHelper != null)
            payHelper.onDestroy();
    }

}
