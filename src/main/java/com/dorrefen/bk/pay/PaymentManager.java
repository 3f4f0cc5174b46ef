/*
 * Runs payment work at once when a session and billing manager exist, and otherwise queues it in a
 * list shared by runWhenReady and notifyReady.
 */
package com.dorrefen.bk.pay;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.e_2;
import org.onepf.oms.appstore.googleUtils.g_2;

/**
 * Runs payment work once payments can be made: a session is open and the billing manager exists.
 * Work asked for earlier waits until {@link #notifyReady()}.
 */
public class PaymentManager {

    /** Outcome of a purchase that is finished in the background. */
    public interface PurchaseListener {
        void onPurchaseCancelled();

        void onPurchaseFailed(String purchaseId);

        void onPurchaseCompleted(e_2 result, g_2 purchaseData);
    }

    private final BkContext context;
    /**
     * Guarded by its own lock, so runnables can be queued from several threads.
     */
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public PaymentManager(BkContext context) {
        this.context = context;
    }

    public BkContext getContext() {
        return context;
    }

    public boolean isReady() {
        return context.session != null && context.getBillingManager() != null;
    }

    public void runWhenReady(Runnable runnable) {
        if (isReady()) {
            // When ready, the runnable runs right away on the calling thread.
            runnable.run();
        } else {
            synchronized (pending) {
                pending.add(runnable);
            }
        }
    }

    /** Runs the waiting work if payments can be made now. */
    public void notifyReady() {
        // While not ready, the queue is left untouched.
        if (!isReady()) {
            return;
        }
        List<Runnable> work;
        synchronized (pending) {
            // The queue is copied and cleared under the lock and run outside it, so a runnable
            // that queues more work does not block. Work added after the copy waits for the next
            // notifyReady.
            work = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable r : work) {
            r.run();
        }
    }
}
