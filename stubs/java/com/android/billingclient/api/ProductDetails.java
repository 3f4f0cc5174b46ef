// Stand-in for Google Play Billing's ProductDetails: a product's id, price and offer token (the billing stand-in knows no prices).
package com.android.billingclient.api;

/**
 * The library keeps the price and offer token in its offer details, not on the product itself.
 */
public final class ProductDetails {
    private final String productId;
    private final String formattedPrice;
    private final String offerToken;

    public ProductDetails(String productId, String formattedPrice, String offerToken) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
        this.offerToken = offerToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getOfferToken() {
        return offerToken;
    }
}
