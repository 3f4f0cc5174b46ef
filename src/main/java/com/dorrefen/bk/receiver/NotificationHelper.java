/*
 * Shows notifications when the push settings allow it, and sets a single reminder alarm aimed at
 * the BkContext's receiver class.
 */
package com.dorrefen.bk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrefen.bk.BkContext;

import java.util.Date;

/**
 * Shows local notifications while notifications are switched on, and schedules the reminder
 * (type 10) that the app's broadcast receiver turns into a "come back" notification.
 */
public final class NotificationHelper {

    private static final int TYPE_REMINDER = 10;
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    private NotificationHelper() {
    }

    /**
     * Null settings count as enabled; only settings that report disabled suppress the
     * notification.
     */
    public static void showNotification(Context context, Bundle notification, BkContext.PushSettings settings) {
        if (settings != null && !settings.isEnabled()) {
            return;
        }
        NotificationSender.showNotification(context, notification, null);
    }

    /** Sets an alarm hours after from (now when null); hours of zero or less schedule nothing. */
    public static void scheduleReminder(BkContext context, int hours, Date from) {
        if (hours <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, context.receiverClass());
        intent.putExtra("type", String.valueOf(TYPE_REMINDER));
        intent.putExtra("reminder-type", hours);
        // Request code 10 with FLAG_UPDATE_CURRENT means a new reminder replaces the pending one
        // rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TYPE_REMINDER, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A null from means the clock at the time of the call.
        long start = from != null ? from.getTime() : System.currentTimeMillis();
        // The int hours times a long constant is computed in long. For example, hours 24 with from
        // null fires at now plus 86,400,000 ms.
        alarmManager.set(AlarmManager.RTC, start + hours * HOUR_MILLIS, pendingIntent);
    }
}
