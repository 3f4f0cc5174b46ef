/*
 * A public-field holder for a verified purchase; the boxed state and time can be null, unlike an
 * int or a long.
 */
package com.dorrefen.bk.store.item;

/**
 * A purchase as the server returns it after verification.
 */
public class VerifiedProductItem {
    public String productId;
    public String notificationId;
    public String orderId;
    public String packageName;
    public Integer purchaseState;
    public String developerPayload;
    public Long purchaseTime;
}
