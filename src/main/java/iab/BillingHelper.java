/*
 * Chooses a billing backend by trying stores in order in startSetup, and keeps the first one whose
 * setup succeeds in billing. Inventory, consume, purchase and activity-result calls are routed to
 * that backend. Every call reads billing once into a local and answers with a not-connected result
 * when no store was kept. Listener results are posted to a main-looper Handler, so they arrive on
 * the main thread after the call has returned, even though the work itself runs on the calling
 * thread.
 */
package iab;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.billing2.GooglePlayBilling;

import billing.BillingConfig;
import billing.StoreBilling;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.appstore.googleUtils.g_2;

/**
 * Connects the app to the first store from the options that can bill on this device and runs
 * the in-app billing calls through it. Results go to the listeners on the main thread.
 */
public class BillingHelper {

    /**
     * Only this store name yields a backend in createBilling, so other names in the options are
     * skipped.
     */
    public static final String STORE_GOOGLE = "com.google.play";
    private static final String GOOGLE_PACKAGE = "com.android.vending";

    private final Activity activity;
    private final Options options;
    /**
     * Bound to the main looper, so every posted result runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StoreBilling billing;
    /**
     * Stays null until a store sets up successfully, and stays null when every store fails.
     */
    private String connectedStoreName;
    private boolean setupDone;

    public BillingHelper(Activity activity, Options options) {
        this.activity = activity;
        this.options = options;
    }

    /** The stores to try, their keys and how to search and verify. */
    public static class Options {
        public final int searchMode;
        public final int verifyMode;
        public final List<String> preferredStores;
        public final Map<String, String> storeKeys;

        /**
         * Copies the builder's collections, so changing the builder after build() does not alter
         * these Options; the LinkedHashMap keeps insertion order.
         */
        private Options(Builder b) {
            searchMode = b.searchMode;
            verifyMode = b.verifyMode;
            preferredStores = new ArrayList<String>(b.preferredStores);
            storeKeys = new LinkedHashMap<String, String>(b.storeKeys);
        }

        public static class Builder {
            private int searchMode;
            private int verifyMode;
            private final List<String> preferredStores = new ArrayList<String>();
            private final Map<String, String> storeKeys = new LinkedHashMap<String, String>();

            public Builder setSearchMode(int searchMode) {
                this.searchMode = searchMode;
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                this.verifyMode = verifyMode;
                return this;
            }

            public Builder addPreferredStore(String storeName) {
                preferredStores.add(storeName);
                return this;
            }

            public Builder addStoreKey(String storeName, String key) {
                storeKeys.put(storeName, key);
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }

    private StoreBilling createBilling(String storeName) {
        if (STORE_GOOGLE.equals(storeName)) {
            BillingConfig config = new BillingConfig(activity, STORE_GOOGLE, GOOGLE_PACKAGE);
            // The one-element array lets the listener lambda, which is built before the
            // GooglePlayBilling exists, reach it once the return statement stores it there.
            final GooglePlayBilling[] billing = new GooglePlayBilling[1];
            BillingClient client = BillingClient.newBuilder(activity).setListener((result, purchases) -> billing[0].onPurchasesUpdated(result, purchases)).build();
            return billing[0] = new GooglePlayBilling(activity, STORE_GOOGLE, config, client);
        }
        return null;
    }

    /** Tries the preferred stores in turn; the listener gets the result of the last one tried. */
    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        List<String> stores = new ArrayList<String>(options.preferredStores);
        // Google is tried last unless the options already list it, so the loop always has at least
        // one store.
        if (!stores.contains(STORE_GOOGLE)) {
            stores.add(STORE_GOOGLE);
        }
        // Default answer, kept when no store yields a backend.
        IabResult result = new IabResult(3, "No store available");
        for (final String storeName : stores) {
            final StoreBilling candidate = createBilling(storeName);
            if (candidate == null) {
                continue;
            }
            final IabResult[] answer = new IabResult[1];
            candidate.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult r) {
                    answer[0] = r;
                }
            });
            // Only an answer delivered before candidate.startSetup returns is seen here; otherwise
            // the store counts as failed with code 6.
            result = answer[0] != null ? answer[0] : new IabResult(6, "No setup answer from " + storeName);
            if (result.isSuccess()) {
                billing = candidate;
                connectedStoreName = storeName;
                break;
            }
            // A failed candidate is disconnected before the next one is tried.
            candidate.disconnect();
        }
        // Set even when no store connected, so isSetupDone means setup ran, not that it succeeded.
        setupDone = true;
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(finalResult);
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /** The name of the store billing goes through, or null when none could be connected. */
    public String getConnectedStoreName() {
        return connectedStoreName;
    }

    private void post(final IabHelper.QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void queryInventory(boolean querySkuDetails, List skus, String itemType,
                               IabHelper.QueryInventoryFinishedListener listener) {
        StoreBilling b = billing;
        if (b == null) {
            post(listener, new IabResult(3, "Billing not connected"), null);
            return;
        }
        try {
            // The query runs on the calling thread; only the listener call is posted.
            Inventory inventory = b.queryInventory(querySkuDetails, (List<String>) skus, null, itemType);
            if (inventory == null) {
                // A null inventory from the store becomes an empty one, so a success always
                // reaches the listener with a non-null Inventory.
                inventory = new Inventory();
            }
            post(listener, new IabResult(0, "Inventory refresh successful"), inventory);
        } catch (IabException e) {
            // Store errors and runtime failures both become code 6 with the exception message and
            // a null inventory.
            post(listener, new IabResult(6, e.getMessage()), null);
        } catch (RuntimeException e) {
            post(listener, new IabResult(6, e.getMessage()), null);
        }
    }

    /** The purchases the store holds for the app. */
    public void queryPurchases(String itemType, IabHelper.QueryInventoryFinishedListener listener) {
        // Goes through queryInventory with an empty SKU list and without SKU details.
        queryInventory(false, new ArrayList<String>(), itemType, listener);
    }

    public void consumeAsync(final Purchase purchase, final IabHelper.OnConsumeFinishedListener listener) {
        StoreBilling b = billing;
        IabResult result;
        if (b == null) {
            result = new IabResult(3, "Billing not connected");
        } else {
            try {
                // Consume runs synchronously here. Only an IabException becomes a failed result;
                // other exceptions propagate to the caller.
                b.consume(purchase);
                result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
            } catch (IabException e) {
                result = new IabResult(6, e.getMessage());
            }
        }
        final IabResult finalResult = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, finalResult);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener, g_2 storeProduct) {
        StoreBilling b = billing;
        if (b == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabPurchaseFinished(new IabResult(3, "Billing not connected"), null);
                }
            });
            return;
        }
        // storeProduct is passed on only when it is a SkuDetails, otherwise null.
        SkuDetails details = storeProduct instanceof SkuDetails ? (SkuDetails) storeProduct : null;
        // Item type is always "inapp" here. The listener goes straight to the backend instead of
        // being posted through handler.
        b.launchPurchaseFlow(activity, sku, "inapp", requestCode, listener, null, details);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        StoreBilling b = billing;
        // Returns false when no store is connected.
        return b != null && b.handleActivityResult(requestCode, resultCode, data);
    }
}
