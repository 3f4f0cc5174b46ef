package com.dorrefen.bk.googleplay.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.helpshift.c_2;

/**
 * <p/>
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock for your app. It passes off the work of processing the GCM message to an {@code IntentService}, ensuring that your device can go back to sleep as quickly as possible.
 */
public abstract class BkGCMBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * True only for a non-null bundle whose "origin" extra equals "helpshift"; a null bundle is
     * false.
     */
    public static boolean isHelpshiftMessage(Bundle b) {
        return b != null && b.containsKey("origin") && "helpshift".equals(b.getString("origin"));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Helpshift messages are handled here and a local broadcast is sent, but the intent still
        // goes on to the service below.
        if (isHelpshiftMessage(intent.getExtras())) {

            // Handle helpshift message.
            c_2.a(context, intent);

            // Receivers registered under the subclass's filter name learn that a Helpshift message
            // arrived.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getIntentFilterName()));

            //Notify subscribers that we are done.
        }

        Log.i("BkGCMBroadcastReceiver", "onReceive ");

        // Explicitly specify that GcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), getServiceClassName());
        // Start the service, keeping the device awake while it is launching.
        this.startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to the ordered broadcast sender once the service start is requested.
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Fully qualified class name of the service that gets the wakeful intent.
     */
    protected abstract String getServiceClassName();

    protected abstract String getIntentFilterName();
}
