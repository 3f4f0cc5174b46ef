package com.dorrefen.celtictribes.googleplay;

import com.dorrefen.bk.googleplay.notification.BkGCMBroadcastReceiver;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock for your app. It passes off the work of processing the GCM message to an {@code IntentService}, ensuring that your device can go back to sleep as quickly as possible.
 */
public class GCMBroadcastReceiver extends BkGCMBroadcastReceiver {

    /**
     * Must name a service declared for this app, since the receiver builds its component from the
     * app package and this name.
     */
    @Override
    protected String getServiceClassName() {
        return GCMIntentService.class.getName();
    }

    @Override
    protected String getIntentFilterName() {
        // Action name for the local broadcast sent after a Helpshift message; listeners must
        // register the same string.
        return "notification-count-intent-filter-name";
    }


}
