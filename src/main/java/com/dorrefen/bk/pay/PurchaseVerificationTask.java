/*
 * Sends one store purchase to the game server for crediting and reports a VerifyResult. execute
 * does the blocking work: it asks the billing manager for the store id and request parameters,
 * builds the URL with verifyUrl and leaves the answer in the result field. onStart hands that
 * field to the callback. runInBackground runs execute on a new thread and posts onStart to the
 * main thread, so the callback runs there after the request ends.
 */
package com.dorrefen.bk.pay;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.engine.net.NetworkException;

import app.util.AppLogger;

import java.util.Map;

import network.NetworkRequest;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Asks the game server to credit a store purchase ("/wa/<store>Action/verifyPurchase" with the
 * store's purchase data); the callback gets the answer on the main thread.
 */
public class PurchaseVerificationTask extends NetworkRequest {

    private static final String TAG = "PurchaseVerification";

    public enum VerifyResult {
        SUCCESS, ERROR, ALREADY_CREDITED
    }

    public interface Callback {
        void onVerified(VerifyResult result);
    }

    private final BkContext context;
    private final BillingManager billingManager;
    private final Purchase purchase;
    private final Callback callback;
    /**
     * Stays ERROR unless the session's verifyPurchase returns another value.
     */
    private VerifyResult result = VerifyResult.ERROR;

    public PurchaseVerificationTask(BkContext context, BillingManager billingManager, Purchase purchase, Callback callback) {
        this.context = context;
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.callback = callback;
    }

    /**
     * For example, a store id "abc" gives "/wa/abcAction/verifyPurchase".
     */
    public static String verifyUrl(String appStoreId) {
        return "/wa/" + appStoreId + "Action/verifyPurchase";
    }

    @Override
    public void execute() throws NetworkException {
        // Reset first so a repeated run cannot report the answer of an earlier one; each early
        // return leaves ERROR.
        result = VerifyResult.ERROR;
        if (context.session == null) {
            return;
        }
        Pair extras;
        try {
            extras = billingManager.getPurchaseExtras(purchase);
        } catch (NoSuchFieldException e) {
            AppLogger.logWarning(TAG, e.getMessage(), e);
            return;
        }
        if (extras != null) {
            // The pair's first element is the store id for the URL and its second element is the
            // parameter map.
            result = context.session.verifyPurchase(verifyUrl((String) extras.first), (Map) extras.second);
        }
    }

    @Override
    public void onStart() {
        callback.onVerified(result);
    }

    /** Runs the request on its own thread, for callers without an activity. */
    public void runInBackground() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    execute();
                } catch (NetworkException e) {
                    AppLogger.logWarning(TAG, "verification failed", e);
                    // A network failure still reaches the callback, as ERROR.
                    result = VerifyResult.ERROR;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStart();
                    }
                });
            }
        }, TAG).start();
    }
}
