/*
 * Base class for an app store integration: subclasses supply product loading, purchasing,
 * verification, restore and pricing, while this class holds the shared state. The constructor
 * chooses the notification manager, the subclass's own or a LocalNotificationManager when
 * hasPushNotifications returns false, and always asks the subclass for an achievement manager.
 * Purchase results go to the public delegate, and a separate listener can be set and read.
 */
package com.dorrefen.bk.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.bk.store.item.ProductItem;
import com.dorrefen.bk.store.item.ProductList;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.store.notification.LocalNotificationManager;
import com.dorrefen.engine.billing.PurchaseDelegate;
import com.dorrefen.engine.net.NetworkClient;
import com.dorrefen.engine.net.NetworkException;
import com.dorrefen.store.R;
import com.dorrefen.tracking.achievement.AchievementStats;

public abstract class StoreManager {

    public abstract void load();
    
    public abstract void loadProducts() throws NetworkException;

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void dispose();

    public abstract boolean verifyProduct(String productId);
    
    public abstract void loadVerifications() throws NetworkException;
    
    public abstract void purchase(ProductItem product);

    public abstract boolean isAvailable();
    
    public void onStart(){
        
    }
    
    public abstract void restore();

    public abstract String getPrice(String productId);

    public abstract BkNotificationManager createNotificationManager();
    
    public abstract AchievementStats createAchievementManager();

    public enum TYPE { VERIFICATION_ERROR, VERIFICATION_SUCCESS, VERIFICATION_ALREADY_CREDITED }

    public PurchaseDelegate delegate;

    /**All cash product items.*/
    protected ProductList productList;
    protected final Activity activity;
    
    protected final NetworkClient networkClient;
    /**
     * Fixed in the constructor; a later change of the push flag does not swap it.
     */
    private final BkNotificationManager notificationManager;
    private AchievementStats achievementManager;
	private StoreListener listener;

    /**
     * createNotificationManager and createAchievementManager are called here, before a subclass
     * constructor body runs, so their implementations must not rely on subclass fields.
     */
    public StoreManager(Activity activity, NetworkClient networkClient) {
        // Assigned before the manager choice below because hasPushNotifications reads this field;
        // with a null activity the base check gives false.
        this.activity = activity;
        this.networkClient = networkClient;
        // fall back to a local notification manager when push notifications are disabled
        this.notificationManager = hasPushNotifications() ? createNotificationManager() : new LocalNotificationManager(
            activity, networkClient);
        //create the achievement manager
       this .achievementManager  = createAchievementManager();
    }

    /**@return The products this apps store offers**/
    public ProductList getProductList() {
        return productList;
    }

    public Activity getActivity() {
        return activity;
    }

    /**@return The manager which will do all BK related notification registrations.*/
    public BkNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * @return The manager which will do all BK related integrations with achievement/statistic tracking.
     * */
    public AchievementStats getAchievementManager() {
        return achievementManager;
    }

    public String getStoreName(Context context) {
        return context.getString(R.string.store_name);
    }

    public boolean hasPushNotifications() {
        // The null check keeps the constructor working without an activity.
        return activity != null && activity.getResources().getBoolean(R.bool.has_push_notifications);
    }

    public void clearProducts() {
        // Only subclasses can assign the list again; until they do, getProductList returns null.
        this.productList = null;
    }

    /**Sets the delegate for receiving purchase transaction completion results.
     * @return Returns the modified store_manager instance. */
    public StoreManager setDelegate(PurchaseDelegate delegate) {
        this.delegate = delegate;
        // Returning this lets the call be chained after construction.
        return this;
    }

	public StoreListener getListener() {
		return listener;
	}

	public void setListener(StoreListener listener) {
		this.listener = listener;
	}
}
