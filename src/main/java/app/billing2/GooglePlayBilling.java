/*
 * Adapts the Play Billing client to the StoreBilling interface, translating between the client's
 * results and purchases and the IabHelper-style result, purchase, SKU and inventory types. Setup
 * is decided synchronously from the config. Purchase launches store the caller's listener in
 * pendingListener, which onPurchasesUpdated later uses to report each outcome. Inventory queries
 * block the calling thread on a latch until product details arrive. Consumption and acknowledgment
 * run asynchronously and only log their results. disconnect ends the client connection and drops
 * the pending listener.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import billing.BillingConfig;
import billing.StoreBilling;
import util.CollectionUtils;
import util.Logger;

public class GooglePlayBilling implements StoreBilling {
    private final Context context;
    private final BillingConfig config;
    private final BillingClient billingClient;
    private final String storeName;
    /**
     * Listener for the most recent launchPurchaseFlow call, read by onPurchasesUpdated; it stays
     * set after reporting and is cleared only by disconnect, after which updates go unreported.
     */
    private IabHelper.OnIabPurchaseFinishedListener pendingListener;

    public GooglePlayBilling(Context context, String storeName, BillingConfig config, BillingClient billingClient) {
        this.context = context;
        this.storeName = storeName;
        this.config = config;
        this.billingClient = billingClient;
    }

    @Override
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        // Answers synchronously without connecting the client: code 0 when the config accepts this
        // app's package name, code 6 otherwise.
        if (config.isAvailable(context.getPackageName())) {
            listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
        } else {
            listener.onIabSetupFinished(new IabResult(6, "Billing is not available"));
        }
    }

    @Override
    public void disconnect() {
        // The constructor accepts a null client, so the connection is ended only if one exists;
        // the listener is cleared either way.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        pendingListener = null;
    }

    @Override
    public void consume(org.onepf.oms.appstore.googleUtils.Purchase purchaseInfo) throws IabException {
        String token = purchaseInfo.g();
        String sku = purchaseInfo.f();
        // A null or empty token is rejected with -1007 before any store call, so nothing is sent
        // to the client for that purchase.
        if ("".equals(token) || token == null) {
            Logger.warn("In-app billing error: Can't consume ", sku, ". No token.");
            throw new IabException(-1007, "PurchaseInfo is missing token for sku: " +
                    sku + " " + purchaseInfo);
        }
        // The value of b() picks the operation: "inapp" is consumed, "subs" is only acknowledged,
        // and any other value throws -1010.
        if (purchaseInfo.b().equals("inapp")) {
            consumeSku(token, sku);
        } else if (purchaseInfo.b().equals("subs")) {
            acknowledgeSku(token, sku);
        } else {
            throw new IabException(-1010, "Items of type '" + purchaseInfo.b() + "' can't be handled.");
        }
    }

    @Override
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus,
                         List<String> moreSubsSkus, String productType) {
        // A one-element array acts as a holder the loading callbacks can write into; if
        // CollectionUtils reports moreSkus as empty, nothing is queried and null is returned.
        final Inventory[] inventories = new Inventory[1];

        if (!CollectionUtils.isEmpty(moreSkus)) {
            loadInventory(inventories, moreSkus, productType);
        }

        return inventories[0];
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for every request without inspecting its arguments.
        return true;
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String productId, String itemType,
                                   int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload, SkuDetails productInfo) {
        // Without product details the flow is not launched and the listener is never called, so
        // the caller gets no result for this attempt.
        if (productInfo == null || productInfo.f() == null) {
            Logger.debug("IabHelper2 - SkuDetails or SkuDetails.getProductDetails() is " +
                    "null. \n skuDetails = " + productInfo);
            return;
        }

        BillingFlowParams purchaseParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                                buildProductDetailsParams(productInfo, productInfo.f()))
                        .build();

        if (billingClient == null) {
            throw new IllegalStateException("billingClient is null");
        }
        // Stored before launching so onPurchasesUpdated can route the outcome; a new launch
        // replaces any earlier listener.
        pendingListener = listener;
        billingClient.launchBillingFlow(activity, purchaseParams);
    }

    private void consumeSku(String token, final String sku) throws IabException {
        Logger.info("Consuming sku: ", sku, ", token: ", token);
        // Fails with code 6 when no client exists, before any params are built.
        if (billingClient == null) {
            Logger.info("Error consuming consuming sku ", sku, ". Service is not connected.");
            throw new IabException(6, "Error consuming sku " + sku);
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        // consumeAsync returns at once, so this method finishes before the store answers; a failed
        // consume is only logged and never reaches the caller of consume.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.info("Successfully consumed sku: ", sku);
                } else {
                    Logger.info("Error consuming consuming sku ", sku, ". ", IabHelper.getResponseDesc(billingResult.getResponseCode()));
                }
            }
        });
    }

    private void acknowledgeSku(String token, final String sku) throws IabException {
        Logger.info("Acknowledging sku: ", sku, ", token: ", token);
        if (billingClient == null) {
            Logger.info("Error consuming consuming sku ", sku, ". Service is not connected.");
            throw new IabException(6, "Error consuming sku " + sku);
        }
        AcknowledgePurchaseParams param = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        // Subscriptions are acknowledged rather than consumed; as in consumeSku, the outcome is
        // only logged.
        billingClient.acknowledgePurchase(param, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.info("Successfully acknowledged sku: ", sku);
                } else {
                    Logger.info("Error consuming acknowledged sku ", sku, ". ", IabHelper.getResponseDesc(billingResult.getResponseCode()));
                }
            }
        });
    }

    private List<BillingFlowParams.ProductDetailsParams> buildProductDetailsParams(SkuDetails productInfo, ProductDetails productDetails) {

        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder();

        paramsBuilder.setProductDetails(productDetails);

        // The offer token is attached only when a() is non-null; otherwise the params carry just
        // the product details.
        if (productInfo.a() != null) {
            paramsBuilder.setOfferToken(productInfo.a());
        }

        // The flow is always built for exactly one product.
        return Collections.singletonList(paramsBuilder.build());
    }

    /**
     * Fills inventories[0] with the owned purchases and the product details of the given type.
     * Blocks until the product details query has answered.
     */
    private void loadInventory(final Inventory[] inventories, List<String> skuList, String productType) {
        // Every id is queried with the same productType, so in-app and subscription ids need
        // separate calls.
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>(skuList != null ? skuList.size() : 0);
        for (String skuId : skuList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(skuId)
                    .setProductType(productType)
                    .build());
        }

        QueryProductDetailsParams.Builder queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder();
        queryProductDetailsParams.setProductList(products);

        // A count of one, counted down only by the product details callback.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        if (billingClient == null) {
            throw new IllegalStateException("billingClient is null");
        }

        // Created before either query starts so both callbacks add to the same inventory.
        inventories[0] = new Inventory();

        // Owned purchases are wrapped with their original JSON, signature and the config's store
        // name; a response other than OK adds no purchases, and the latch does not wait on this
        // query.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    try {
                        org.onepf.oms.appstore.googleUtils.Purchase purchaseInfo = new org.onepf.oms.appstore.googleUtils.Purchase(productType, purchase.getOriginalJson(), purchase.getSignature(), config.getStoreName());
                        inventories[0].addPurchase(purchaseInfo);
                    } catch (JSONException e) {
                        // A purchase whose JSON fails to parse is skipped while the rest are still
                        // added.
                        e.printStackTrace();
                    }
                }
            }
        });

        billingClient.queryProductDetailsAsync(queryProductDetailsParams.build()
                , new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult queryProductDetailsResult) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {
                                SkuDetails productInfo = new SkuDetails(productDetails);
                                inventories[0].addSkuDetails(productInfo);
                            }
                        }

                        // Counted down after both OK and failed responses, so the waiting thread
                        // is released even when no details were added.
                        countDownLatch.countDown();
                    }
                });
        try {
            // Blocks the calling thread; if interrupted, the error is logged and the inventory
            // keeps whatever had been added so far.
            countDownLatch.await();
        } catch (InterruptedException ex) {
            Logger.error("isBillingAvailable() InterruptedException while setting up in-app billing", ex);
        }
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Worked case: an OK response with a null list fails this test and falls through to the
        // last branch, which reports code 0 with the message "purchase finished with error code:
        // 0".
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (Purchase purchase : purchases) {
                try {

                    // Each purchase is wrapped with an empty item type and the store name
                    // GooglePlay, and the listener is called once per purchase with code 0.
                    org.onepf.oms.appstore.googleUtils.Purchase purchaseInfo = new org.onepf.oms.appstore.googleUtils.Purchase("", purchase.getOriginalJson(),
                            purchase.getSignature(), "GooglePlay");

                    if (pendingListener != null) {
                        pendingListener.onIabPurchaseFinished(new IabResult(0, ""), purchaseInfo);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (pendingListener != null) {
                // A cancel is reported as -1005 with no purchase.
                pendingListener.onIabPurchaseFinished(new IabResult(-1005, "purchase cancelled"), null);
            }
        } else {

            if (pendingListener != null) {
                // Other failures pass the billing response code through unchanged as the result
                // code, with a null purchase.
                pendingListener.onIabPurchaseFinished(new IabResult(billingResult.getResponseCode(), "purchase finished with error code: " + billingResult.getResponseCode()), null);
            }
        }
    }
}
