package billing;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Names a store and the package of the store's app; billing through that store is available when
 * the store's app is installed.
 */
public class BillingConfig {

    private final Context context;
    private final String storeName;
    private final String storePackage;

    public BillingConfig(Context context, String storeName, String storePackage) {
        this.context = context.getApplicationContext();
        this.storeName = storeName;
        this.storePackage = storePackage;
    }

    public String getStoreName() {
        return storeName;
    }

    /** Whether the given app can bill through this store: the store's app must be installed. */
    public boolean isAvailable(String packageName) {
        if (packageName == null || storePackage == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(storePackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
