/*
 * Static entry points that forward every billing call to one registered observer. registerObserver
 * must run first, or each forwarding call throws NullPointerException on the null field.
 */
package com.dorrefen.bk.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.dorrefen.bk.activity.BkActivity;

/**
 * Forwards billing calls to the registered observer.
 */
public class BkBillingResponseHandler {

    /**
     * Written under the class lock, but the forwarding methods read it without locking.
     */
    private static BkBillingObserver observer;

    /**
     * Replaces any earlier observer, so later calls go only to the newest one.
     */
    public static synchronized void registerObserver(BkBillingObserver newObserver) {
        observer = newObserver;
    }

    public static void purchaseItem(String productId) {
        observer.purchaseItem(productId);
    }

    public static void getPurchaseInformation(String[] notifyIds) {
        observer.getPurchaseInformation(notifyIds);
    }

    public static void purchaseStateChanged(String signedData, String signature) {
        observer.purchaseStateChanged(signedData, signature);
    }

    public static void setResponseCode(long requestId, int code) {
        observer.setResponseCode(requestId, code);
    }

    public static void initGooglePlayActivity(BkActivity activity) {
        observer.initGooglePlay(activity);
    }

    public static void openGooglePlay(PendingIntent pendingIntent, Intent fillInIntent) {
        observer.openGooglePlay(pendingIntent, fillInIntent);
    }

}
