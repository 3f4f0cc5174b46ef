/*
 * Completes gold purchases through the billing manager's callbacks and reports each outcome to a
 * PaymentManager listener. A store success starts a background verification, and any result but
 * ERROR leads to consumption. Only a finished consumption clears the pending purchase and reports
 * completion. Failures before verification report no product id; later failures report the
 * purchase's SKU.
 */
package com.dorrefen.bk.pay;

import com.dorrefen.bk.BkContext;

import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.e_2;
import org.onepf.oms.appstore.googleUtils.g_2;

/**
 * Finishes gold purchases the store holds but the game has not credited yet: each is verified
 * with the server and then consumed.
 */
public class GoldPurchaseTask {

    private final BkContext context;
    private final PaymentManager paymentManager;

    public GoldPurchaseTask(BkContext context, PaymentManager paymentManager) {
        this.context = context;
        this.paymentManager = paymentManager;
    }

    public void start(final PaymentManager.PurchaseListener listener) {
        final BillingManager billingManager = context.getBillingManager();
        // Without a ready billing manager no listener is registered, and the caller hears a
        // cancellation at once.
        if (billingManager == null || !billingManager.isReady()) {
            listener.onPurchaseCancelled();
            return;
        }
        billingManager.setPurchaseListener(new BillingManager.PurchaseListener() {
            @Override
            public void onError(String message) {
                listener.onPurchaseFailed(null);
            }

            @Override
            public void onPayloadRejected(PurchasePayload payload) {
                listener.onPurchaseFailed(null);
            }

            @Override
            public void onPurchaseSuccess(final Purchase purchase) {
                new PurchaseVerificationTask(context, billingManager, purchase, new PurchaseVerificationTask.Callback() {
                    @Override
                    public void onVerified(PurchaseVerificationTask.VerifyResult result) {
                        // Only ERROR stops here; every other result counts as verified.
                        if (result == PurchaseVerificationTask.VerifyResult.ERROR) {
                            listener.onPurchaseFailed(purchase.getSku());
                            return;
                        }
                        billingManager.consumePurchase(purchase, new BillingManager.ConsumeListener() {
                            @Override
                            public void onPurchaseError(String message) {
                                listener.onPurchaseFailed(purchase.getSku());
                            }

                            @Override
                            public void onPurchaseCancelled() {
                                listener.onPurchaseCancelled();
                            }

                            @Override
                            public void onPurchaseSucceeded(e_2 consumed, g_2 details) {
                                // Pending is cleared only after consumption succeeds, so a failed
                                // consumption leaves it stored.
                                PurchaseStorage.clearPending(context);
                                listener.onPurchaseCompleted(consumed, details);
                            }
                        });
                    }
                }).runInBackground();
            }
        });
    }
}
