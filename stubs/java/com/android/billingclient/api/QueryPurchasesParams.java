// Stand-in for Google Play Billing's QueryPurchasesParams: the product type to list purchases of.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String productType;

    QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // This builds without a type, while the library's builder throws when none is set.
            return new QueryPurchasesParams(productType);
        }
    }
}
