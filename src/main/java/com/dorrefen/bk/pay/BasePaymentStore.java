/*
 * Serves as the shared base for store-specific payment adapters. The constructor reads the
 * has_push_notifications flag from the activity's resources and picks the notification manager
 * once: either the subclass's createNotificationManager result or a SimpleNotificationManager
 * wrapping the callback. Subclasses supply init and a price parser, and setNotifier stores options
 * for them and returns this so calls can be chained.
 */
package com.dorrefen.bk.pay;

import android.app.Activity;
import android.content.Context;

import app.billing.AppStoreAdapter;
import network.ResultCallback;
import events.StoreEventListener;
import events.StoreOptions;

import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.store.notification.SimpleNotificationManager;
import com.dorrefen.store.R;

public abstract class BasePaymentStore implements AppStoreAdapter, StoreEventListener {

    private final BkNotificationManager notificationManager;
    protected final ResultCallback host;
    protected StoreOptions notifier;
    private final boolean pushNotificationsEnabled;

    public BasePaymentStore(Activity activity, ResultCallback callback) {
        // The flag must be set before the next line, because hasPushNotifications reads it there.
        this.pushNotificationsEnabled = activity.getResources().getBoolean(R.bool.has_push_notifications);
        this.host = callback;
        // createNotificationManager runs inside this constructor, before any subclass field
        // initializers, so implementations can rely only on the activity argument.
        notificationManager = hasPushNotifications() ? createNotificationManager(activity) : new SimpleNotificationManager(host);
    }

    //Returns the notification manager
    public BkNotificationManager getNotificationManager () {
        return this.notificationManager;
    }

    //Returns the short code of the store from the string resources
    public String getStoreShortcut(Context context) {
        return context.getString(R.string.store_shortcut);
    }

    public boolean hasPushNotifications() {
        return this.pushNotificationsEnabled;
    }

    //Sets the notifier of the store
    public BasePaymentStore setNotifier(StoreOptions notifier) {
        this.notifier = notifier;
        return this;
    }

    //init the store
    public abstract void init();

    //Returns the store specific price parser
    protected abstract IPriceParser createPriceParser();

    public abstract BkNotificationManager createNotificationManager(Activity activity);
}
