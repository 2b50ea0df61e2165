/*
 * Drives Play Billing through one shared BillingClient. Each activity registers a listener with
 * addListener and build creates the client. connect sets it up and loads the configured sku
 * details; purchases then use those cached details. Every result is fanned out to all listeners in
 * registration order, with a flag that is true only for the activity that made the call. The
 * client, the listener map, the sku cache and the last purchasing activity are shared state in the
 * singleton.
 */
package com.tordevio.billingclient.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's wrapper over Play Billing: one process-wide BillingClient, the sku lists of the
 * shop, and one listener per activity. Purchases, queries and failures are reported to the
 * listeners, with isSelf true for the activity that started the call.
 */
public class GoogleBillingUtil {

    public enum GoogleBillingListenerTag {
        SETUP, QUERY, PURCHASE
    }

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    /**
     * Filled by setSkus, which must run before the sku query; with empty arrays, querySkuDetails
     * does nothing.
     */
    private static String[] inAppSkus = new String[0];
    private static String[] subsSkus = new String[0];

    private BillingClient billingClient;
    /**
     * Keyed by activity, so adding a second listener for the same activity replaces the first.
     * Insertion order sets the order in which listeners are called.
     */
    private final Map<Activity, OnGoogleBillingListener> listeners = new LinkedHashMap<>();
    /**
     * Filled only by successful detail queries, and the only place purchase looks up a sku.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Set on each launch and never cleared, so the async purchase result is marked as its own for
     * the most recent purchaser.
     */
    private Activity purchasingActivity;

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    public static void setSkus(String[] inApp, String[] subs) {
        inAppSkus = inApp == null ? new String[0] : inApp;
        subsSkus = subs == null ? new String[0] : subs;
    }

    public GoogleBillingUtil addListener(Activity activity, OnGoogleBillingListener listener) {
        listeners.put(activity, listener);
        return this;
    }

    /**
     * The client is created once per process from the application context. Later calls reuse it,
     * so a second activity only needs addListener and connect.
     */
    public GoogleBillingUtil build(Activity activity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        return this;
    }

    public void connect(final Activity activity) {
        // build must have been called first. An already ready client only repeats the setup notice
        // and does not query the skus again.
        if (billingClient.isReady()) {
            notifySetup(activity);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The sku query runs only after a successful setup, because querySkuDetails
                // returns early while the client is not ready.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    notifySetup(activity);
                    querySkuDetails(activity);
                } else {
                    notifyFail(GoogleBillingListenerTag.SETUP, result.getResponseCode(), activity);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Every listener hears of the disconnect; there is no reconnect here.
                for (Map.Entry<Activity, OnGoogleBillingListener> e : listeners.entrySet()) {
                    e.getValue().onDisconnected(e.getKey() == activity);
                }
            }
        });
    }

    /**
     * Removes only the listener; the shared client stays connected for other activities.
     */
    public void disconnect(Activity activity) {
        listeners.remove(activity);
    }

    /**
     * The activity argument is not used; results are the same for every caller.
     */
    public List<Purchase> queryInAppPurchases(Activity activity) {
        return queryPurchases(BillingClient.SkuType.INAPP);
    }

    public List<Purchase> querySubscriptionPurchases(Activity activity) {
        return queryPurchases(BillingClient.SkuType.SUBS);
    }

    /** The owned subscriptions, as the subscription-management dialogs list them. */
    public List<Purchase> queryPurchases(Activity activity) {
        return querySubscriptionPurchases(activity);
    }

    private List<Purchase> queryPurchases(String skuType) {
        // A client that is missing or not ready gives an empty list rather than an error.
        if (billingClient == null || !billingClient.isReady()) {
            return new ArrayList<>();
        }
        Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || result.getPurchasesList() == null) {
            return new ArrayList<>();
        }
        List<Purchase> checked = new ArrayList<>();
        for (Purchase purchase : result.getPurchasesList()) {
            // A purchase is kept only if every listener accepts it. With listeners returning true
            // and false it is dropped, and with no listeners at all every purchase is kept. The &=
            // operator does not short-circuit, so every listener sees every purchase.
            boolean keep = true;
            for (OnGoogleBillingListener listener : listeners.values()) {
                keep &= listener.onPurchaseCheck(skuType, purchase, true);
            }
            if (keep) {
                checked.add(purchase);
            }
        }
        return checked;
    }

    public void querySkuDetails(Activity activity) {
        // The two types are queried independently, so listeners may get two onQuerySuccess calls,
        // one per type, in either order.
        querySkuDetails(activity, BillingClient.SkuType.INAPP, inAppSkus);
        querySkuDetails(activity, BillingClient.SkuType.SUBS, subsSkus);
    }

    private void querySkuDetails(final Activity activity, final String skuType, String[] skus) {
        // Returns silently, with no failure callback, when not ready or when there are no skus of
        // this type.
        if (billingClient == null || !billingClient.isReady() || skus.length == 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                notifyFail(GoogleBillingListenerTag.QUERY, result.getResponseCode(), activity);
                return;
            }
            for (SkuDetails details : list) {
                // Later results overwrite an entry with the same sku id.
                skuDetails.put(details.getSku(), details);
            }
            for (Map.Entry<Activity, OnGoogleBillingListener> e : listeners.entrySet()) {
                e.getValue().onQuerySuccess(skuType, list, e.getKey() == activity);
            }
        });
    }

    public void purchaseInApp(Activity activity, String sku, String uid) {
        purchase(activity, sku, uid, null, null);
    }

    public void purchaseSubscription(Activity activity, String sku, String uid, String oldSku, String oldToken) {
        purchase(activity, sku, uid, oldSku, oldToken);
    }

    /**
     * Only skus seen in a successful detail query can be bought. Otherwise, or when the client is
     * not ready, listeners get ITEM_UNAVAILABLE and no flow starts.
     */
    private void purchase(Activity activity, String sku, String uid, String oldSku, String oldToken) {
        SkuDetails details = skuDetails.get(sku);
        if (billingClient == null || !billingClient.isReady() || details == null) {
            notifyFail(GoogleBillingListenerTag.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, activity);
            return;
        }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(uid);
        // A non-empty oldSku makes this a replacement of the old subscription, identified by its
        // purchase token.
        if (oldSku != null && !oldSku.isEmpty()) {
            builder.setOldSku(oldSku, oldToken);
        }
        // Remembered before launching, because the result comes back asynchronously through
        // purchasesUpdatedListener.
        purchasingActivity = activity;
        billingClient.launchBillingFlow(activity, builder.build());
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) -> {
        // Each purchase is sent to every listener in turn. A non-OK code, a user cancel among
        // them, or a null list becomes a single PURCHASE failure.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (Map.Entry<Activity, OnGoogleBillingListener> e : listeners.entrySet()) {
                    e.getValue().onPurchaseSuccess(purchase, e.getKey() == purchasingActivity);
                }
            }
        } else {
            notifyFail(GoogleBillingListenerTag.PURCHASE, result.getResponseCode(), purchasingActivity);
        }
    };

    private void notifySetup(Activity activity) {
        for (Map.Entry<Activity, OnGoogleBillingListener> e : listeners.entrySet()) {
            e.getValue().onSetupSuccess(e.getKey() == activity);
        }
    }

    private void notifyFail(GoogleBillingListenerTag tag, int code, Activity activity) {
        // Iterates over a copy, so an onFail handler may add or remove listeners while the loop
        // runs.
        for (Map.Entry<Activity, OnGoogleBillingListener> e : new ArrayList<>(listeners.entrySet())) {
            e.getValue().onFail(tag, code, e.getKey() == activity);
        }
    }
}
