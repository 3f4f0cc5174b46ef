/*
 * Wraps a BillingHelper to run the in-app purchase cycle. initialize sets up the helper and store
 * keys, setProducts and requestProductDetails load the catalogue and cache store details, purchase
 * launches a store flow, and consumePurchase uses a purchase up. Store answers arrive in the
 * listeners built by the constructor. Successful purchases and owned-item errors are re-checked
 * through inventory queries that end in handleInventory, which reports each purchase to the
 * current PurchaseListener by comparing its developer payload with a PurchasePayload. Every path
 * checks helper for null, so calls made before initialize do nothing.
 */
package com.dorrefen.bk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.dorrefen.store.R;

import app.billing.AppStoreAdapter;
import app.billing.Product;
import io.sentry.android.core.SentryLogcatAdapter;

import host.ActivityResultHost;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import iab.BillingHelper;
import crypto.PayloadEncryptor;
import iab.SamsungStoreHelper;

public class BillingManager {

    private BillingHelper helper;
    /**
     * Maps sku to the SkuDetails from the last successful query; getSkuDetails reads it without
     * looking at cacheExpiry.
     */
    protected final HashMap productDetailsCache = new HashMap();
    private PurchaseListener purchaseListener;
    /**
     * Held while an inventory answer updates cacheExpiry and the caches, and while consumePurchase
     * swaps consumeListener.
     */
    private final Object lock = new Object();
    /**
     * Maps product id to Product; setProducts replaces the whole map, and purchase and the store
     * listeners look products up here by sku.
     */
    protected HashMap skuProducts = new LinkedHashMap();
    private Activity activity;
    /**
     * Null until setup answers, then true or false; purchase uses all three states to pick its
     * error message.
     */
    private Boolean setupFinished;
    private ConsumeListener consumeListener;
    /**
     * Time in milliseconds after which getProducts returns an empty map; 0 means no details answer
     * has arrived yet.
     */
    private long cacheExpiry = 0;
    /**
     * Expected payload in handleInventory, where a match counts as success, and the fallback in
     * handlePurchase when a payload cannot be parsed.
     */
    private final PurchasePayload defaultPayload;
    /**
     * Store adapters keyed by store name; an adapter whose name repeats an earlier one replaces
     * it.
     */
    private final Map delegates;

    private final IabHelper.OnConsumeFinishedListener purchaseConsumedListener;
    private final IabHelper.QueryInventoryFinishedListener inventoryListener;
    private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;

    public BillingManager(Activity activity, PurchasePayload defaultPayload, AppStoreAdapter... products) {
        this.activity = activity;
        this.defaultPayload = defaultPayload;
        delegates = new HashMap(products.length);
        for (AppStoreAdapter product : products) {
            delegates.put(product.getStoreName(), product);
        }
        // The listeners are created once and shared by every helper call. Each one reads
        // purchaseListener or consumeListener when the store answers, so it reaches whichever
        // listener was set last.
        this.purchaseConsumedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.d("InAppBilling", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                // On success the product is marked inactive, then its SkuDetails are fetched from
                // the cache or by a one-sku query before onConsumed receives both; if no details
                // can be found, the consumer gets onError instead.
                if (result.isSuccess()) {
                    final String sku = purchase.getSku();
                    Log.d("InAppBilling", "Consumption successful, sku: " + sku);
                    Product product = (Product) BillingManager.this.skuProducts.get(sku);
                    if (product != null) {
                        product.setActive(false);
                    }
                    if (BillingManager.this.consumeListener != null) {
                        BillingManager.this.getSkuDetails(sku, new SkuDetailsCallback() {
                            public void onSuccess(SkuDetails skuDetails) {
                                BillingManager.this.consumeListener.onConsumed(purchase, skuDetails);
                            }

                            public void onFailure(List skus) {
                                String
                                        error =
                                        "Failed to get price when consuming product: " + sku;
                                SentryLogcatAdapter.e("InAppBilling", error);
                                BillingManager.this.consumeListener.onError(error);
                            }
                        });
                    }
                } else if (BillingManager.this.consumeListener != null) {
                    BillingManager.this.consumeListener.onError(result.getMessage());
                }

            }
        };
        this.inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Failures go to the current purchase listener; results go to handleInventory,
                // which decides success, rejection or consumption for each purchase.
                if (result.isFailure()) {
                    BillingManager.this.notifyError(BillingManager.this.purchaseListener, "failed to query inventory");
                } else {
                    BillingManager.this.handleInventory(inventory);
                }

            }
        };
        this.purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    // item already owned: reload the inventory
                    if (result.getResponse() == 7) {
                        if (BillingManager.this.helper != null) {
                            // Re-querying owned purchases sends them through handleInventory, so
                            // an item bought earlier is still reported to the listener.
                            BillingManager.this.helper.queryPurchases("inapp", BillingManager.this.inventoryListener);
                        }
                    } else if (result.getResponse() != -1005) {
                        // every failure except a cancellation by the user
                        BillingManager.this.notifyError(BillingManager.this.purchaseListener, result.getMessage());
                    }

                } else {
                    BillingManager.this.handlePurchase(purchase);
                }
            }
        };
    }

    /**
     * The notify helpers skip the call when no listener is set, so store answers that arrive
     * before setPurchaseListener or purchase are dropped.
     */
    private void notifyError(PurchaseListener listener, String s) {
        if (listener != null) {
            listener.onError(s);
        }

    }

    private void notifyPayloadRejected(PurchaseListener listener, PurchasePayload payload) {
        if (listener != null) {
            listener.onPayloadRejected(payload);
        }

    }

    private void notifyPurchaseSuccess(PurchaseListener listener, Purchase purchase) {
        if (listener != null) {
            listener.onPurchaseSuccess(purchase);
        }

    }

    private void queryProductDetails(final List skus, final InventoryCallback callback) {
        final BillingHelper helper = this.helper;
        // An empty sku list or a missing helper returns without ever calling the callback;
        // otherwise the query starts on the thread pool.
        if (!skus.isEmpty() && helper != null) {
            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // When setup is not finished, the callback fails at once on the background
                    // thread.
                    if (helper.isSetupDone()) {
                        helper.queryInventory(true, skus, "inapp", new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                                synchronized (BillingManager.this.lock) {
                                    // fetched product details stay valid for ten minutes
                                    BillingManager.this.cacheExpiry = System.currentTimeMillis() + 600000L;
                                    if (result.isSuccess()) {
                                        Iterator iterator = inventory.g().values().iterator();

                                        while (iterator.hasNext()) {
                                            SkuDetails skuDetails = (SkuDetails) iterator.next();
                                            Log.i("IN_APP_BILLING", "InAppBilling.reuqestProductDetailsFromSKUs skuDetails.getPrice(): " + skuDetails.getPrice());
                                            String sku = skuDetails.getSku();
                                            BillingManager.this.productDetailsCache.put(sku, skuDetails);
                                            Product product = (Product) BillingManager.this.skuProducts.get(sku);
                                            if (product != null) {
                                                // The price text from getPrice is stored as the
                                                // product's developer payload, and the store details
                                                // are kept on the product for the purchase flow.
                                                product.setDeveloperPayload(skuDetails.getPrice());
                                                product.setStoreProduct(skuDetails);
                                            }
                                        }

                                        // The callbacks run while lock is held.
                                        callback.onSuccess();
                                    } else {
                                        SentryLogcatAdapter.e("InAppBilling", "error when querying inventory for all available skus: " + result.getMessage());
                                        callback.onFailure();
                                    }

                                }
                            }
                        });
                    } else {
                        callback.onFailure();
                    }

                    return null;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

    }

    /**
     * Used by handleInventory for purchases that have no payload and a null d(); only a successful
     * consumption is logged, and failures produce no output.
     */
    private void consumeInvalidPurchase(Purchase purchase) {
        IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    SentryLogcatAdapter.e("InAppBilling", "Consumed invalid purchase " + purchase);
                }

            }
        };
        if (this.helper != null) {
            this.helper.consumeAsync(purchase, consumeFinishedListener);
        }

    }

    /**
     * Maps the store_shortcut resource to the package of the preferred store passed to the helper
     * options. For example, SA gives com.samsung.apps, and any unknown shortcut falls back to
     * com.google.play.
     */
    private String getStorePackageName() {
        String storeShortcut = this.activity.getString(R.string.store_shortcut);
        switch (storeShortcut) {
            case "AM":
                return "com.amazon.apps";
            case "SA":
                return "com.samsung.apps";
            case "CB":
                return "com.farsitel.bazaar";
            default:
                return "com.google.play";
        }
    }

    /**
     * Handles a finished purchase flow. A null payload reports success at once. Otherwise the
     * payload, or defaultPayload when its JSON is bad, must equal the product's stored payment by
     * playerId and worldId. A match starts a one-sku inventory query whose answer goes to
     * handleInventory; a mismatch reports onPayloadRejected.
     */
    private void handlePurchase(Purchase purchase) {
        String payloadAsString = purchase.getDeveloperPayload();
        final String sku = purchase.getSku();
        final Product product = (Product) this.skuProducts.get(purchase.getSku());
        if (product == null) {
            this.notifyError(this.purchaseListener, "Error paying. Unrecognized SKU: " + purchase.getSku());
        } else {
            PurchasePayload payload;
            if (payloadAsString != null) {
                try {
                    payload = PurchasePayload.parse(payloadAsString);
                } catch (JSONException e) {
                    payload = this.defaultPayload;
                }

                if (payload.equals(product.getPayment())) {
                    if (this.helper != null) {
                        this.helper.queryInventory(true, Collections.singletonList(sku), "inapp", this.inventoryListener);
                    }

                    Log.d("InAppBilling", "Purchase successful, sku:" + purchase.getSku());
                } else {
                    this.notifyPayloadRejected(this.purchaseListener, payload);
                }
            } else {
                this.notifyPurchaseSuccess(this.purchaseListener, purchase);
            }
        }

    }

    /**
     * Reports each owned purchase to the purchase listener; a null inventory, or one with no
     * purchases, leaves the list empty so nothing is reported.
     */
    private void handleInventory(Inventory inventory) {
        List userPurchases = Collections.emptyList();
        if (inventory != null && !inventory.getAllPurchases().isEmpty()) {
            // Keeps purchases of type inapp, and those for whose sku inventory.f returns a value.
            userPurchases = CollectionsKt.filter(inventory.getAllPurchases(), e -> e.getItemType().equals("inapp") || inventory.f(e.getSku()) != null);
        }

        Iterator iterator = ((List) userPurchases).iterator();

        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            String payloadAsString = purchase.getDeveloperPayload();
            if (payloadAsString != null && !payloadAsString.isEmpty()) {
                Product product = (Product) this.skuProducts.get(purchase.getSku());
                if (product != null) {
                    // Any purchase with a payload marks its product active, even if that payload
                    // is later rejected or unreadable.
                    product.setActive(true);
                }

                try {
                    PurchasePayload payload = PurchasePayload.parse(payloadAsString);
                    // The reference here is defaultPayload, not the product's payment. A
                    // mismatching payload is stored on the product, so later comparisons in
                    // handlePurchase use it.
                    if (payload.equals(this.defaultPayload)) {
                        this.notifyPurchaseSuccess(this.purchaseListener, purchase);
                    } else {
                        if (product != null) {
                            product.setPayment(payload);
                        }

                        this.notifyPayloadRejected(this.purchaseListener, payload);
                    }
                } catch (JSONException e) {
                    SentryLogcatAdapter.e("InAppBilling", "error decoding purchase payload, e: " + e.toString());
                    this.notifyError(this.purchaseListener, "Error paying after get inventory. Authenticity verification failed.");
                }
            } else if (purchase.d() != null) {
                this.notifyPurchaseSuccess(this.purchaseListener, purchase);
            } else {
                this.consumeInvalidPurchase(purchase);
            }
        }
    }

    /**
     * A group id of -1 turns the mapping off. Otherwise each product with a price string is mapped
     * to groupId|priceString; for example, group 12 with price string 4 gives 12|4.
     */
    private void registerSamsungGroups(List products) {
        SamsungStoreHelper samsung = SamsungStoreHelper.getInstance();
        String groupId = this.activity.getString(R.string.samsung_store_group_id);

        for (Product element : (List<Product>) products) {
            if (!"-1".equals(groupId) && !TextUtils.isEmpty(element.getPriceString())) {
                samsung.mapSku(element.getProductId(), "com.samsung.apps", groupId + "|" + element.getPriceString());
            }
        }

    }

    /**
     * Setting a listener also replays owned purchases through inventoryListener, so the new
     * listener receives earlier purchases.
     */
    public void setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
        if (this.helper != null) {
            this.helper.queryPurchases("inapp", this.inventoryListener);
        }

    }

    /**
     * Only product ids are used. The details land in productDetailsCache and on the matching
     * products in skuProducts, so setProducts has to come first for prices to reach the products.
     */
    public void requestProductDetails(List products, final InventoryCallback callback) {
        ArrayList skus = new ArrayList(products.size());
        Iterator iterator = products.iterator();

        while(iterator.hasNext()) {
            Product product = (Product)iterator.next();
            Log.i("IN_APP_BILLING", "InAppBilling.reuqestProductDetails Add sku: '" + product.getProductId() + "'");
            skus.add(product.getProductId());
        }

        this.queryProductDetails(skus, callback);
    }

    /**
     * Replaces the sku map with a plain HashMap, where a repeated product id keeps the last
     * product, and then registers Samsung groups for the list.
     */
    void setProducts(List products) {
        HashMap skuHash = new HashMap(products.size());
        Iterator iterator = products.iterator();

        while(iterator.hasNext()) {
            Product product = (Product)iterator.next();
            skuHash.put(product.getProductId(), product);
        }

        this.skuProducts = skuHash;
        this.registerSamsungGroups(products);
    }

    /**
     * The listener is replaced even when the sku is unknown or the helper is missing, and in that
     * case nothing is reported. With a known product, a null setupFinished means setup is still
     * running and false means it failed; only true launches the flow, using request code 10001 and
     * the store details set by queryProductDetails.
     */
    public void purchase(String sku, PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        Product product = (Product)this.skuProducts.get(sku);
        BillingHelper helper = this.helper;
        if (product != null && helper != null) {
            if (this.setupFinished == null) {
                this.notifyError(this.purchaseListener, "Billing Setup is not completed yet");
            } else if (!this.setupFinished){
                this.notifyError(this.purchaseListener, "Billing Setup failed");
            } else {
                helper.launchPurchaseFlow(this.activity, sku, 10001, purchaseFinishedListener, product.getStoreProduct());
            }
        }

    }

    /**
     * The consume listener is replaced under lock, and purchaseConsumedListener reports to
     * whichever listener is current when the store answers.
     */
    public void consumePurchase(Purchase purchase, ConsumeListener consumeListener) {
        synchronized(this.lock) {
            this.consumeListener = consumeListener;
            if (this.helper != null) {
                this.helper.consumeAsync(purchase, this.purchaseConsumedListener);
            }

        }
    }

    public HashMap getProducts() {
        // Returns an empty map before any details answer and once the expiry has passed; for
        // example, with an answer at time t, a call at t plus 600001 ms returns empty. Otherwise
        // the live map is returned, not a copy.
        return System.currentTimeMillis() > this.cacheExpiry ? new HashMap(0) : this.skuProducts;
    }

    public String getProductDescription(String sku) {
        Product product = (Product)this.skuProducts.get(sku);
        // An unknown sku gives an empty string rather than null.
        return product == null ? "" : product.getTitle();
    }

    /**
     * Answers from productDetailsCache when possible. Otherwise it queries only this sku and reads
     * the cache again, failing with a one-element list if the store still returned no details.
     * With a null helper the callback is never called.
     */
    public void getSkuDetails(String sku, final SkuDetailsCallback callback) {
        SkuDetails cachedSkuDetail = (SkuDetails)this.productDetailsCache.get(sku);
        if (cachedSkuDetail != null) {
            callback.onSuccess(cachedSkuDetail);
        } else {
            final ArrayList skus = new ArrayList(1);
            skus.add(sku);
            this.queryProductDetails(skus, new InventoryCallback() {
                public void onSuccess() {
                    SkuDetails cachedSkuDetail = (SkuDetails)BillingManager.this.productDetailsCache.get(sku);
                    if (cachedSkuDetail != null) {
                        callback.onSuccess(cachedSkuDetail);
                    } else {
                        callback.onFailure(skus);
                    }

                }

                public void onFailure() {
                    callback.onFailure(skus);
                }
            });
        }

    }

    /**
     * Sorts a copy of getProducts by ascending sort order, so the result is empty whenever
     * getProducts is.
     */
    public List getSortedProducts() {
        ArrayList fetchedProducts = new ArrayList(this.getProducts().values());
        Collections.sort(fetchedProducts, new Comparator() {
            public int compareProducts(Product a, Product b) {
                return a.getSortOrder() - b.getSortOrder();
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareProducts((Product) o1, (Product) o2);
            }
        });
        return fetchedProducts;
    }

    /**
     * Returns null when no store is connected and throws NoSuchFieldException when the connected
     * store has no delegate. Otherwise the adapter's product map gains a storeApiLevel entry and
     * is paired with the adapter's app store id.
     */
    public Pair getPurchaseExtras(Purchase purchase) throws NoSuchFieldException {
        String appStoreName = null;
        if (this.helper != null) {
            appStoreName = this.helper.getConnectedStoreName();
        }

        if (appStoreName == null) {
            return null;
        } else {
            AppStoreAdapter storeAdapter = (AppStoreAdapter)this.delegates.get(appStoreName);
            if (storeAdapter == null) {
                throw new NoSuchFieldException(appStoreName + " has no delegate, implement it!");
            } else {
                Map extras = storeAdapter.getProductMap(purchase);
                extras.put("storeApiLevel", String.valueOf(storeAdapter.getApiLevel()));
                return Pair.create(storeAdapter.getAppStoreId(), extras);
            }
        }
    }

    public void initialize(final Runnable onReady) {
        // Builds helper options with the preferred store package and one encrypted API key for
        // each enabled delegate, then replaces the helper and starts setup.
        BillingHelper.Options.Builder iabParameters = (new BillingHelper.Options.Builder()).setSearchMode(2).setVerifyMode(1).addPreferredStore(this.getStorePackageName());
        Log.i("IN_APP_BILLING", "InAppBilling.initOpenIABHelper delegete map.size() " + this.delegates.size());
        PayloadEncryptor encryptor = null;

        for (AppStoreAdapter appStore : (Collection<AppStoreAdapter>) this.delegates.values()) {
            if (appStore.isEnabled()) {
                String oid = this.activity.getString(R.string.app_store_api_key);
                // The encryptor is made once, from the first enabled delegate's store name, and
                // reused for the other delegates.
                if (encryptor == null) {
                    encryptor = PayloadEncryptor.create(this.activity.getString(R.string.store_encryption_key), appStore.getStoreName(), new byte[16]);
                }

                try {
                    Log.i("IN_APP_BILLING", "InAppBilling.initOpenIABHelper Add key for: " + appStore.getStoreName());
                    iabParameters.addStoreKey(appStore.getStoreName(), encryptor.encrypt(oid));
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeySpecException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                    // An encryption error skips only that store's key; setup still goes ahead.
                    SentryLogcatAdapter.e("InAppBilling", e.toString());
                }
            }
        }

        this.helper = new BillingHelper(this.activity, iabParameters.build());
        this.helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d("InAppBilling", "Setup finished.");
                // On failure onReady is never run, and only setupFinished changes.
                if (!result.isSuccess()) {
                    BillingManager.this.setupFinished = false;
                } else {
                    Log.d("InAppBilling", "Setup successful. Querying inventory.");
                    BillingManager.this.setupFinished = true;
                    activity.runOnUiThread(onReady);
                }
            }
        });
    }

    public boolean isReady() {
        // Ready requires a successful setup and a connected store name that is neither null nor
        // empty.
        return this.setupFinished != null && this.setupFinished && this.helper != null && !TextUtils.isEmpty(this.helper.getConnectedStoreName());
    }

    /**
     * Forwards activity results to the helper; results that arrive before initialize are ignored.
     */
    public final ActivityResultHost.ActivityResultListener activityResultListener = new ActivityResultHost.ActivityResultListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (helper != null) {
                helper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    };

    /**
     * The three outcomes a purchase is reported as: error text, a payload whose identity does not
     * match, or success.
     */
    public interface PurchaseListener {
        void onError(String message);

        void onPayloadRejected(PurchasePayload payload);

        void onPurchaseSuccess(Purchase purchase);
    }

    public interface InventoryCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Implementers supply the three purchase methods. The default methods adapt the names
     * BillingManager calls: onError forwards to onPurchaseError, onFailure to onPurchaseCancelled,
     * and onConsumed to onPurchaseSucceeded.
     */
    public interface ConsumeListener {
        void onPurchaseError(String message);

        void onPurchaseCancelled();

        void onPurchaseSucceeded(org.onepf.oms.appstore.googleUtils.e_2 purchase, org.onepf.oms.appstore.googleUtils.g_2 details);

        default void onError(String message) {
            onPurchaseError(message);
        }

        default void onFailure() {
            onPurchaseCancelled();
        }

        default void onConsumed(Purchase purchase, SkuDetails skuDetails) {
            onPurchaseSucceeded(purchase, skuDetails);
        }
    }

    /**
     * onFailure receives the skus that were requested.
     */
    interface SkuDetailsCallback {
        void onSuccess(SkuDetails skuDetails);

        void onFailure(List skus);
    }
}
