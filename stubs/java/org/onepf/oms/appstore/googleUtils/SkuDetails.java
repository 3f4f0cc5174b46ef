// Stand-in for OpenIAB's SkuDetails: a store product, built from Play Billing's ProductDetails.
package org.onepf.oms.appstore.googleUtils;

import com.android.billingclient.api.ProductDetails;

public class SkuDetails implements g_2 {
    private final ProductDetails productDetails;

    public SkuDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getSku() {
        return productDetails.getProductId();
    }

    public String getPrice() {
        return productDetails.getFormattedPrice();
    }

    public ProductDetails f() {
        return productDetails;
    }

    public String a() {
        return productDetails.getOfferToken();
    }

    @Override
    public String toString() {
        return "SkuDetails:" + getSku() + " " + getPrice();
    }
}
