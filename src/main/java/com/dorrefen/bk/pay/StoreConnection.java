/*
 * Calls the listener once the billing manager is ready. If it already is, the call happens at once
 * on the calling thread; otherwise it comes from the initialize callback.
 */
package com.dorrefen.bk.pay;

import com.dorrefen.bk.BkContext;

import app.util.AppLogger;

/**
 * Sets up the connection to the app store through the billing manager; the listener hears when
 * the store is ready. Without a billing manager or a store that can bill, it never does.
 */
public class StoreConnection {

    public interface StoreConnectionListener {
        void onSetupFinished();
    }

    private final BkContext context;
    private final StoreConnectionListener listener;

    public StoreConnection(BkContext context, StoreConnectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void connect() {
        BillingManager billingManager = context.getBillingManager();
        // Without a billing manager the listener is never called; only a debug log records it.
        if (billingManager == null) {
            AppLogger.logDebug("StoreConnection", "no billing manager, store not connected");
            return;
        }
        if (billingManager.isReady()) {
            listener.onSetupFinished();
        } else {
            // The thread the listener runs on then depends on where the billing manager runs this
            // Runnable.
            billingManager.initialize(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished();
                }
            });
        }
    }
}
