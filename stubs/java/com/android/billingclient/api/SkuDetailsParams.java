/* Stand-in for Play Billing's sku-details query (see BillingClient): skus and their type. */
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetailsParams {
    private List<String> skus;
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        /**
         * Play Billing throws here without a type or sku list; this stub doesn't check.
         */
        public SkuDetailsParams build() {
            return params;
        }
    }
}
