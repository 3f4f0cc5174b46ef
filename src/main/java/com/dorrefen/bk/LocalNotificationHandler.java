/*
 * Schedules one delayed alarm broadcast for a game event, but only when the user has turned on
 * notifications for that event's type in the default shared preferences. sendNotification reads
 * the event time and type from the bundle and asks mustFire. If allowed, it builds an intent for
 * the context's receiver class that carries a collapse key, the selected world name and the
 * habitat, and arms an alarm ten seconds after the event time.
 */
package com.dorrefen.bk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class LocalNotificationHandler {
    /**
     * Milliseconds added to the event time before the alarm fires; an event at 1,000,000 ms gives
     * an alarm at 1,010,000 ms.
     */
    public static final int TIME_DELAYER = 10000;
    public static final String TAG = LocalNotificationHandler.class.toString();

    public static final String KEY_TIME = "time";
    public static final String KEY_EVENT_TYPE = "event_type";

    public static final String PREF_KEY_MISSION = "notification_mission";
    public static final String PREF_KEY_BUILDING = "notification_building";
    public static final String PREF_KEY_UNIT = "notification_unit";
    public static final String PREF_KEY_KNOWLEDGE = "notification_knowledge";
    public static final String PREF_KEY_TRANSIT = "notification_transit";
    public static final String PREF_KEY_BATTLE_FOUGHT = "notification_battle";

    private final BkContext context;

    public LocalNotificationHandler(BkContext context) {
        this.context = context;
    }

    public void sendNotification(Bundle b) {
        // Read as wall-clock epoch milliseconds, because AlarmManager.RTC takes that scale; a
        // missing key yields 0.
        long time = b.getLong(KEY_TIME);
        int eventType = b.getInt(KEY_EVENT_TYPE);

        if (mustFire(context, eventType)) { // are notifications enabled?
            Log.i(TAG, "next notification in " + new Date(time + LocalNotificationHandler.TIME_DELAYER) + " from type:" + eventType);

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, context.receiverClass());
            Bundle bundle = new Bundle();
            // category
            bundle.putString("collapse_key", String.valueOf(eventType));
            bundle.putString("world", context.worlds.getSelected().name);
            bundle.putString("habitat", b.getString("habitat"));
            intent.putExtras(bundle);
            // Intent equality ignores extras, so every call builds the same PendingIntent with
            // request code 0. FLAG_CANCEL_CURRENT together with the cancel below means only the
            // newest notification stays scheduled.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            am.cancel(pi);
            // RTC does not wake a sleeping device; the alarm is delivered once it wakes.
            am.set(AlarmManager.RTC, time + LocalNotificationHandler.TIME_DELAYER, pi);
        }
    }

    /**
     * Maps event types 1 to 8 to their preference switches, each defaulting to false. For example,
     * type 4 fires only if notification_building is true; any type outside 1 to 8 always returns
     * false.
     */
    public static boolean mustFire(BkContext ctx, int eventType) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);

        return (p.getBoolean(PREF_KEY_MISSION, false) && 3 == eventType ||
                p.getBoolean(PREF_KEY_BUILDING, false) && 4 == eventType ||
                p.getBoolean(PREF_KEY_UNIT, false) && 5 == eventType ||
                p.getBoolean(PREF_KEY_KNOWLEDGE, false) && 6 == eventType ||
                p.getBoolean(PREF_KEY_TRANSIT, false) && 7 == eventType ||
                p.getBoolean(PREF_KEY_BATTLE_FOUGHT, false) && 8 == eventType ||
                p.getBoolean("notification_new_message", false) && 1 == eventType ||
                p.getBoolean("notification_attacked", false) && 2 == eventType
                );
    }
}
