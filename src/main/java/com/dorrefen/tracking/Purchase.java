/*
 * Immutable value of the type TrackingListener.onPurchase receives; its four fields are stored
 * exactly as given, without checks.
 */
package com.dorrefen.tracking;

/**
 * A completed purchase for trackers: the product, its price and currency and the store's order id.
 */
public class Purchase {

    private final String productId;
    private final double price;
    private final String currency;
    private final String orderId;

    public Purchase(String productId, double price, String currency, String orderId) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.orderId = orderId;
    }
}
