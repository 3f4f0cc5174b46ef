package com.dorrefen.bk.googleplay.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Worker side of the wakeful pair: every path through onHandleIntent ends by releasing the wake
 * lock.
 */
public abstract class BkGCMIntentService extends IntentService {
    public static final String TAG = BkGCMIntentService.class.toString();

    public BkGCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(BkGCMIntentService.class.getName(), "onHandleIntent ");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A null or empty bundle skips all handling but still falls through to the wake lock
        // release.
        if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
			 * Filter messages based on message type; any other message types are ignored.
			 */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {// If it's a regular GCM message, do some work.
                Log.i(TAG, "Received: " + extras.toString());

                // Helpshift messages were already handled by the receiver, so only other regular
                // messages reach subclasses.
                if (!BkGCMBroadcastReceiver.isHelpshiftMessage(extras)) {
                    onMessageReceived(this, extras);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        BkGCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Called on the service's worker thread, once per regular non-Helpshift message with non-empty
     * extras.
     */
    public abstract void onMessageReceived(Context context, Bundle b);

}
