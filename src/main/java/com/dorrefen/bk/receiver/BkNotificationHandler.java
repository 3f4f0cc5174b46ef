/*
 * Schedules and shows local notifications for finished game events. scheduleNotification reads
 * "type" and "time" from a bundle and sets an RTC alarm whose PendingIntent targets this receiver.
 * There is one alarm per type, because both the request code and the action carry the type. When
 * the alarm fires, onReceive checks the type's setting again, picks a title and message from
 * string resources and hands a copy of the bundle to NotificationSender. cancelNotification
 * rebuilds the same PendingIntent to remove the alarm.
 */
package com.dorrefen.bk.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Local notifications for finished orders: {@link #scheduleNotification} sets an alarm per type
 * for the bundle's "time"; when it fires this receiver shows the text for the bundle's "type".
 * Each type has a setting ("notification_mission", ...), on by default, that can switch it off.
 */
public class BkNotificationHandler extends BroadcastReceiver {

    public static final int TYPE_MISSION = 105;
    public static final int TYPE_BUILDING = 106;
    public static final int TYPE_UNIT = 107;
    public static final int TYPE_KNOWLEDGE = 108;
    public static final int TYPE_TRANSIT = 109;
    public static final int TYPE_BATTLE = 110;
    public static final int TYPE_RESOURCE_STOCK = 111;

    /**
     * All seven types in the order of their values, in an unmodifiable list.
     */
    public static final List<Integer> NOTIFICATION_TYPES = Collections.unmodifiableList(Arrays.asList(
            TYPE_MISSION, TYPE_BUILDING, TYPE_UNIT, TYPE_KNOWLEDGE, TYPE_TRANSIT, TYPE_BATTLE, TYPE_RESOURCE_STOCK));

    /**
     * pendingIntent appends "." and the type to this action, so intents of different types never
     * match each other.
     */
    private static final String ACTION = "com.dorrefen.bk.LOCAL_NOTIFICATION";

    /**
     * Maps a type to its setting key. Any other value, such as the -1 used when "type" is missing,
     * gives null.
     */
    private static String preferenceKey(int type) {
        switch (type) {
            case TYPE_MISSION:
                return "notification_mission";
            case TYPE_BUILDING:
                return "notification_building";
            case TYPE_UNIT:
                return "notification_unit";
            case TYPE_KNOWLEDGE:
                return "notification_knowledge";
            case TYPE_TRANSIT:
                return "notification_transit";
            case TYPE_BATTLE:
                return "notification_battle";
            case TYPE_RESOURCE_STOCK:
                return "notification_resource_stock";
            default:
                return null;
        }
    }

    /**
     * Unknown types count as switched off. Settings come from BkContext's preferences when there
     * is one, otherwise from the "<package>_preferences" file; a missing key means on.
     */
    private static boolean isEnabled(Context context, int type) {
        String key = preferenceKey(type);
        if (key == null) {
            return false;
        }
        BkContext bkContext = BkContext.from(context);
        SharedPreferences preferences = bkContext != null ? bkContext.getPreferences()
                : context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, true);
    }

    /**
     * Extras do not take part in PendingIntent matching, so a call with null extras still finds
     * the alarm that was scheduled with a bundle.
     */
    private static PendingIntent pendingIntent(Context context, int type, Bundle extras, int flags) {
        Intent intent = new Intent(context, BkNotificationHandler.class).setAction(ACTION + "." + type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The request code is the type, so each type owns one PendingIntent. FLAG_IMMUTABLE is
        // always added to the caller's flags.
        return PendingIntent.getBroadcast(context, type, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Sets (or replaces) the alarm for the bundle's type at the bundle's time. */
    public static void scheduleNotification(Context context, Bundle bundle) {
        int type = bundle.getInt("type", -1);
        long time = bundle.getLong("time", -1L);
        // A negative or missing time, or a switched-off or unknown type, removes any alarm already
        // set for that type instead of scheduling one. For example, type 105 with no "time"
        // cancels the pending mission alarm.
        if (time < 0 || !isEnabled(context, type)) {
            cancelNotification(context, type);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, and setting
            // an alarm with the same PendingIntent replaces the earlier alarm of that type.
            alarmManager.set(AlarmManager.RTC, time,
                    pendingIntent(context, type, bundle, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public static void cancelNotification(Context context, int type) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = pendingIntent(context, type, null, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
        // Also cancelling the PendingIntent invalidates it, not only the alarm.
        pi.cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        int type = data.getInt("type", -1);
        // The setting is checked again at delivery, so switching a type off after scheduling still
        // suppresses it.
        if (!isEnabled(context, type)) {
            return;
        }
        String world = data.getString("worldName", "");
        String habitat = data.getString("habitatName", "");
        String title;
        String message;
        // Battle and storage messages name the habitat, and all others name the world; a missing
        // name becomes an empty string.
        switch (type) {
            case TYPE_MISSION:
                title = context.getString(R.string.mission_completed);
                message = context.getString(R.string.a_mission_completed_in_x, world);
                break;
            case TYPE_BUILDING:
                title = context.getString(R.string.building_completed);
                message = context.getString(R.string.a_building_completed_in_x, world);
                break;
            case TYPE_UNIT:
                title = context.getString(R.string.unit_completed);
                message = context.getString(R.string.a_unit_completed_in_x, world);
                break;
            case TYPE_KNOWLEDGE:
                title = context.getString(R.string.research_completed);
                message = context.getString(R.string.a_research_completed_in_x, world);
                break;
            case TYPE_TRANSIT:
                title = context.getString(R.string.transit_completed);
                message = context.getString(R.string.a_transit_completed_in_x, world);
                break;
            case TYPE_BATTLE:
                title = context.getString(R.string.battle_fought);
                message = context.getString(R.string.a_battle_was_fought_at_x, habitat);
                break;
            case TYPE_RESOURCE_STOCK:
                title = context.getString(R.string.storage_full);
                message = context.getString(R.string.one_of_your_stocks_in_x_is_filled_up_to_the_brim_my_lord_return_to_build_a_mighty_empire, habitat);
                break;
            default:
                return;
        }
        // The copy keeps the bundle's "type", which NotificationSender uses as the notification
        // id, so a new notification of a type replaces the one shown.
        Bundle notification = new Bundle(data);
        notification.putString("messageTitle", title);
        notification.putString("message", message);
        notification.putString("bigMessage", message);
        NotificationSender.showNotification(context, notification, null);
    }
}
