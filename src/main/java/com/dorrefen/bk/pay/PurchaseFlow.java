/*
 * Buys one product. It saves the payment as pending, starts the store purchase and, on store
 * success, runs the server verification as a request of the activity. A verified purchase clears
 * the pending payment and is consumed with the caller's listener, which then hears the consumption
 * result.
 */
package com.dorrefen.bk.pay;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;

import app.billing.Product;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * Buys one product: the store purchase, the server's verification and the consumption of the
 * purchase. The payload is kept as pending until the purchase is credited or has failed.
 */
public class PurchaseFlow {

    private final BkActivity activity;
    private final BillingManager billingManager;

    public PurchaseFlow(BkActivity activity, BillingManager billingManager) {
        this.activity = activity;
        this.billingManager = billingManager;
    }

    public void launch(BkActivity activity, Product product, final BillingManager.ConsumeListener listener) {
        final BkContext context = activity.getBkContext();
        // When billing is not ready the error is reported and nothing is saved as pending.
        if (!billingManager.isReady()) {
            listener.onPurchaseError("Billing is not available");
            return;
        }
        // Saved before the store purchase starts. A store error clears it, while a rejected
        // payload or a failed verification leave it stored.
        PurchaseStorage.savePending(context, product.getPayment());
        billingManager.purchase(product.getProductId(), new BillingManager.PurchaseListener() {
            @Override
            public void onError(String message) {
                PurchaseStorage.clearPending(context);
                listener.onPurchaseError(message);
            }

            @Override
            public void onPayloadRejected(PurchasePayload payload) {
                listener.onPurchaseError("purchase belongs to another player or world");
            }

            @Override
            public void onPurchaseSuccess(final Purchase purchase) {
                // The request runs on the activity given to the constructor, while the context
                // comes from the activity passed to launch.
                PurchaseFlow.this.activity.runRequest(new PurchaseVerificationTask(context, billingManager, purchase,
                        new PurchaseVerificationTask.Callback() {
                            @Override
                            public void onVerified(PurchaseVerificationTask.VerifyResult result) {
                                if (result == PurchaseVerificationTask.VerifyResult.ERROR) {
                                    listener.onPurchaseError("purchase could not be verified");
                                } else {
                                    // Cleared before consumption, so a consumption error does not
                                    // leave a pending payment.
                                    PurchaseStorage.clearPending(context);
                                    billingManager.consumePurchase(purchase, listener);
                                }
                            }
                        }));
            }
        });
    }
}
