/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 3.0, not served by the
 * registry). It answers as a device whose user has bought nothing: no purchases are owned, the
 * catalogue is empty and a purchase flow never completes. Only a test's own call to
 * setOwnedPurchasesForTest can make a purchase appear.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();

    /** Test hook: the purchases the Play store reports as owned for a sku type. */
    public static void setOwnedPurchasesForTest(String skuType, List<Purchase> purchases) {
        OWNED.put(skuType, new ArrayList<>(purchases));
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    /**
     * The context is ignored here; the real builder keeps it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the next main-thread turn and never calls onBillingServiceDisconnected;
     * the real client can answer with an error or report a lost connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        List<Purchase> owned = OWNED.get(skuType);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned));
    }

    /** The catalogue is empty: every query answers OK with no details. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<SkuDetails>()));
    }

    /** No purchase flow can complete here: the listener hears that the user cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "no purchase flow on this device");
        handler.post(() -> purchasesListener.onPurchasesUpdated(result, null));
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases, where the real 3.0
         * builder throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
