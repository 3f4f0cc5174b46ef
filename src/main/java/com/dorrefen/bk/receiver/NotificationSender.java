/*
 * Builds and posts a system notification from a bundle with "messageTitle", "message",
 * "bigMessage" and "type". A tap opens the given activity, or the app's launch activity, with the
 * whole bundle as extras. The int "type" serves as both the PendingIntent request code and the
 * notification id, so a later bundle of the same type replaces the notification shown.
 */
package com.dorrefen.bk.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

/**
 * Posts a notification built from a notification bundle; a tap opens the given activity (or the
 * app's launcher activity) with the bundle as extras.
 */
public final class NotificationSender {

    private NotificationSender() {
    }

    public static void showNotification(Context context, Bundle notification, Class<?> activityClass) {
        if (notification == null) {
            return;
        }
        String title = notification.getString("messageTitle");
        String message = notification.getString("message");
        // Nothing is shown when both title and message are null or empty; a bundle with only one
        // of them still posts.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            return;
        }
        String bigMessage = notification.getString("bigMessage");
        Intent intent = activityClass != null ? new Intent(context, activityClass)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent an empty Intent is used, so the notification is still built.
        if (intent == null) {
            intent = new Intent();
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(notification);
        // A missing or non-int "type" gives 0.
        int type = notification.getInt("type", 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            BkContext bkContext = BkContext.from(context);
            // From API 26 a channel is required; without a BkContext the "default" channel id is
            // used.
            String channel = bkContext != null ? bkContext.getNotificationChannelId() : "default";
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        // The app icon is used when set and a system chat icon otherwise. An empty title falls
        // back to the client name.
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(!TextUtils.isEmpty(title) ? title : context.getString(R.string.client_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(bigMessage != null ? bigMessage : message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(type, builder.build());
        }
    }
}
