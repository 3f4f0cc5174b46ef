package com.dorrefen.bk.billing;

/**
 * Object for products received after verification of the purchase.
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
