package com.dorrefen.celtictribes.googleplay;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.googleplay.notification.BkGCMIntentService;
import com.dorrefen.bk.receiver.NotificationFactory;
import com.dorrefen.bk.receiver.NotificationSender;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message. {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GCMIntentService extends BkGCMIntentService {

	/**
	 * Builds a notification from the message extras and shows it, opening CwActivity.
	 */
	@Override
	public void onMessageReceived(Context context, Bundle b) {
		// Post notification of received message.
		NotificationSender.showNotification(context, NotificationFactory.createNotification(context, b), CwActivity.class);
	}
}
