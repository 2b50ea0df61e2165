/* Stand-in for Play Billing's purchase-flow parameters (see BillingClient). */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;
    private String accountId;
    private String oldSku;
    private String oldPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            params.oldSku = oldSku;
            params.oldPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Play Billing's build() throws when no SkuDetails was set; this stub checks nothing.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
