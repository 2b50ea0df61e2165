/* Stand-in for Play Billing's PurchaseHistoryRecord (see BillingClient); the app only names it. */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
