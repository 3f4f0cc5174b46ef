/*
 * Checks the app's notifications end to end against a GameServer. It covers the notification the
 * start-up service shows, the alarm set for a queued building order, a push message delivered as a
 * broadcast, and a tap on a notification. What was posted or scheduled is read from Robolectric's
 * shadows of NotificationManager and AlarmManager. Services the app starts run only when
 * AppDriver.runStartedServices is called.
 */
package com.dorrefen.bk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.celtictribes.googleplay.activity.CwActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** The start-up service, an order's alarm on from a new device, a push message, and a tap on a notification. */
@RunWith(RobolectricTestRunner.class)
public class BkNotificationHandlerTest {

    private GameServer server;
    private AppDriver app;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Renders each posted notification as "title: text" so asserts compare plain strings; a
     * missing text shows as "null" through string concatenation.
     */
    private List<String> notifications() {
        List<String> out = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            out.add(shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        return out;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Depth-first search for the first CheckBox below a view, or null; the view passed in is never
     * tested itself, and a view that is not a group returns null at once.
     */
    private static CheckBox checkBox(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            CheckBox box = child instanceof CheckBox ? (CheckBox) child : checkBox(child);
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void notificationsOfTheStartAnOrderAndAPushAreShownAndOpenTheGame() throws Exception {
        // an upgrade the player ordered earlier ends in two minutes
        World world = server.worlds.get(1);
        World.Habitat dunmore = world.habitats.get(11);
        world.queue("building", dunmore, 2, 0, 120, () -> dunmore.buildings.set(0, 2));
        app.playSeededPlayer();
        app.runStartedServices();
        // Right after start-up exactly one notification exists: the start-up service's, titled
        // "Game client" and with no text.
        assertEquals(List.of("Game client: null"), notifications());
        // a new device has the order alarms on: the settings show them on and the order's alarm is set
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Game options");
        assertTrue(checkBox(AppDriver.row(app.screenView(), "Building completed")).isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The order ends about two minutes after it was queued, so its alarm must lie more than a
        // minute ahead of now.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 60000);
        // Sending the alarm's PendingIntent delivers it at once instead of at its trigger time;
        // the settle that follows lets the notification be posted.
        alarm.operation.send();
        AppDriver.settle();
        assertTrue(notifications().toString(), notifications().contains("Building completed: A building completed in Aran"));

        // a push message: Android hands it to the receiver, which starts the service that shows it
        context.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("type", "1").putExtra("worldName", "Aran"), null);
        // The receiver only starts the service; runStartedServices runs it, and the next settle
        // waits until its notification has been posted.
        AppDriver.settle();
        app.runStartedServices();
        AppDriver.settle(() -> notifications().contains("New message: You have a new message Aran"));
        assertTrue(notifications().toString(), notifications().contains("New message: You have a new message Aran"));

        // a tap opens the game
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's contentIntent launches an activity, which the application's
        // shadow records as the next started activity.
        shadowOf(manager).getNotification(1).contentIntent.send();
        assertEquals(CwActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
