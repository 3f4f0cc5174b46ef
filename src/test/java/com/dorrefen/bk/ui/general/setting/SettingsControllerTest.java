/*
 * Checks that settings switched on screen are stored and show again when their screen is reopened.
 * The helpers find each row's check box by searching its view tree. toggle clicks and records each
 * box, read only records, and reopen goes back and opens the screen again so its boxes are loaded
 * from storage. The ringtone row hands off to the system picker, and its result is fed back
 * through Robolectric's activity shadow. A second test turns on developer mode in the app
 * preferences and walks the debug screens it adds.
 */
package com.dorrefen.bk.ui.general.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.general.debug.DebugDatabaseController;
import com.dorrefen.bk.ui.general.debug.DebugDefaultValuesController;
import com.dorrefen.bk.ui.general.debug.DebugLaboratoryController;
import com.dorrefen.bk.ui.general.debug.DebugMemoryController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

/** The settings and sound settings keep what is chosen; the debug menu of developer mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    private GameServer server;
    private AppDriver app;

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
     * Searches depth first and returns the first CheckBox met in child order. It returns null if
     * the tree has none, and the callers then fail on the null.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** Taps the check box of each row and answers what each shows then. */
    private Map<String, Boolean> toggle(String... rows) throws Exception {
        // Map equality ignores order, so the LinkedHashMap only keeps failure messages in row
        // order.
        Map<String, Boolean> states = new LinkedHashMap<>();
        for (String row : rows) {
            CheckBox box = checkBox(AppDriver.row(app.screenView(), row));
            box.performClick();
            // The state is read after settling, so it is what the box shows once the click has
            // been handled, not the value before the click.
            AppDriver.settle();
            states.put(row, box.isChecked());
        }
        return states;
    }

    /**
     * Same lookup as toggle, but without clicking, so the settings are left unchanged.
     */
    private Map<String, Boolean> read(String... rows) throws Exception {
        Map<String, Boolean> states = new LinkedHashMap<>();
        for (String row : rows) {
            states.put(row, checkBox(AppDriver.row(app.screenView(), row)).isChecked());
        }
        return states;
    }

    /**
     * Going back and opening the row again builds a new screen, so the boxes read afterwards come
     * from storage, not from the views that were clicked.
     */
    private void reopen(String row) throws Exception {
        app.activity.onBackPressed();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), row);
    }

    @Test
    public void eachSettingIsKeptAndReadBackAndARingtoneIsChosen() throws Exception {
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Game options");
        // "Unit completed" and "Battle fought" also appear in the sounds list. Rows are looked up
        // on the current screen, so each name finds the row of that screen only.
        String[] settings = {"Mission completed", "Building completed", "Research completed", "Unit completed",
                "Transit completed", "Storage full", "Battle fought", "Alliance feed", "Enable custom emoji parsing"};
        Map<String, Boolean> chosen = toggle(settings);
        reopen("Game options");
        assertEquals(chosen, read(settings));
        // The default value of true means the assertion passes only if a false value for
        // "notification_building" was actually written.
        assertFalse(((BkContext) RuntimeEnvironment.getApplication()).getPreferences().getBoolean("notification_building", true));

        AppDriver.clickRow(app.screenView(), "Sounds");
        String[] sounds = {"Music", "Unit completed", "Battle fought"};
        chosen = toggle(sounds);
        reopen("Sounds");
        assertEquals(chosen, read(sounds));

        // the ringtone row opens the system's picker; its answer comes back as an activity result
        Uri tone = Uri.parse("content://media/internal/audio/media/42");
        // The tone's Uri is registered with ShadowMediaPlayer, so a player given that Uri has
        // media info to use.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.activity, tone), new ShadowMediaPlayer.MediaInfo());
        // The ringtone row's text is the string resource sounds, and the reopened sounds screen is
        // the one showing here.
        AppDriver.clickRow(app.screenView(), app.activity.getString(R.string.sounds));
        ShadowActivity activity = shadowOf(app.activity);
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picked Uri goes back to the activity as the result of the captured picker request,
        // the same way the system picker would return it.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        AppDriver.settle();
        // The row then shows the picked Uri's last path segment.
        assertTrue(AppDriver.rows(app.screenView()).contains("42"));
    }

    @Test
    public void developerModeOpensTheDebugMenu() throws Exception {
        ((BkContext) RuntimeEnvironment.getApplication()).getAppPreferences().edit().putBoolean("developer-mode", true).commit();
        // The developer flag is committed before the session starts, so the game options screen is
        // built with the debug rows.
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Game options");

        // The debug settings open on the memory screen, and the database state screen opens from
        // there.
        AppDriver.clickRow(app.screenView(), "Open DebugSettings");
        assertTrue(app.screen() instanceof DebugMemoryController);
        AppDriver.clickRow(app.screenView(), "Database-State");
        assertTrue(app.screen() instanceof DebugDatabaseController);
        // The database screen's player count must match the number of players in the server's
        // world 1.
        assertTrue(AppDriver.rows(app.screenView()).contains("Players: " + server.worlds.get(1).players.size()));
        // Two back presses go from the database screen past the memory screen to game options.
        app.activity.onBackPressed();
        app.activity.onBackPressed();
        AppDriver.settle();

        AppDriver.clickRow(app.screenView(), "Open Laboratory");
        assertTrue(app.screen() instanceof DebugLaboratoryController);
        assertTrue(AppDriver.rows(app.screenView()).contains("Automatically accept gold spending"));
        app.activity.onBackPressed();
        AppDriver.settle();

        AppDriver.clickRow(app.screenView(), "See Default values from this world");
        assertTrue(app.screen() instanceof DebugDefaultValuesController);
        List<String> values = AppDriver.rows(app.screenView());
        // Each key row is followed by its value row, so the globalForum value must be the server's
        // forum address.
        assertEquals(server.url("/forum"), values.get(values.indexOf("globalForum") + 1));
    }
}
