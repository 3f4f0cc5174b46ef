package billing;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.onepf.oms.appstore.googleUtils.IabException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * In-app billing through one store: setup, inventory, purchase flow and consumption.
 */
public interface StoreBilling {

    void startSetup(IabHelper.OnIabSetupFinishedListener listener);

    void disconnect();

    void consume(Purchase purchase) throws IabException;

    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus, List<String> moreSubsSkus,
                             String productType) throws IabException;

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void launchPurchaseFlow(Activity activity, String productId, String itemType, int requestCode,
                            IabHelper.OnIabPurchaseFinishedListener listener, String developerPayload,
                            SkuDetails productInfo);
}
