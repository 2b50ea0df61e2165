/*
 * Base listener that a billing wrapper calls back into, and subclasses override only the events
 * they need. Two hooks return a decision, and both default to true. A listener that overrides
 * nothing therefore keeps every purchase and passes every check.
 */
package com.tordevio.billingclient.util;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Callbacks of GoogleBillingUtil; every one has an empty default. The boolean "isSelf" tells
 * whether the event belongs to the activity that registered this listener.
 */
public class OnGoogleBillingListener {

    public void onSetupSuccess(boolean isSelf) {
    }

    public void onDisconnected(boolean isSelf) {
    }

    public void onConsumeSuccess(@NonNull String purchaseToken, boolean isSelf) {
    }

    public void onError(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {
    }

    public void onFail(@NonNull GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf) {
    }

    /** Returns whether the purchase should be acknowledged (kept) by the wrapper. */
    public boolean onPurchaseSuccess(@NonNull Purchase purchase, boolean isSelf) {
        return true;
    }

    /**
     * This callback takes no isSelf flag, unlike the others.
     */
    public void onRecordsLoaded(@NonNull List<PurchaseHistoryRecord> records) {
    }

    public void onQuerySuccess(@NonNull String skuType, @NonNull List<SkuDetails> list, boolean isSelf) {
    }

    public boolean onPurchaseCheck(@NonNull String skuType, @NonNull Purchase purchase, boolean isSelf) {
        // The true default passes the check for any listener that leaves this hook alone, so
        // overriding it is the only way to answer false.
        return true;
    }
}
