/*
 * Drives the whole app against a GameServer that each test starts and stops, so no server state
 * passes between tests. AppDriver starts the activity, and a device new to the world is first
 * asked for a player name. Each bottom-bar button is then clicked in turn. After every click the
 * test waits with AppDriver.settle until the shown controller matches the expected class, then
 * checks that its view is visible.
 */
package com.dorrefen.bk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.forum.ForumController;
import com.dorrefen.bk.ui.castle.HabitatAndCanvasController;
import com.dorrefen.bk.ui.castle.unit.HabitatUnitsOverviewController;
import com.dorrefen.bk.ui.login.create.CreateAccountController;
import com.dorrefen.bk.ui.map.MapController;
import com.dorrefen.bk.ui.messages.discussion.DiscussionController;
import com.dorrefen.bk.ui.profile.ProfileController;
import com.dorrefen.bk.ui.report.ReportController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import gameserver.GameServer;

/** Start, a new player on the stand-in's world, and the game's eight tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabControllerTest {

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

    @Test
    public void aNewPlayerNamesItselfAndEachTabOpensItsScreen() throws Exception {
        app.start();
        assertEquals("Aran", app.worldShown());

        // a device new to the world gets a player without a name: the game asks for one first
        app.activity.findViewById(R.id.background).performClick();
        // Waits for the create-account screen before typing, because the first edit field is taken
        // from whatever screen is shown.
        AppDriver.settle(() -> app.screen() instanceof CreateAccountController);
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "Ambiorix");
        AppDriver.settle(() -> app.tabs() != null);
        // Checks the name on the server as well as in the app: the player id from the app's
        // session is looked up among world 1's players.
        assertEquals("Ambiorix", server.worlds.get(1).players.get(app.activity.getBkContext().session.player.getId()).nick);
        assertTrue(app.screen() instanceof HabitatAndCanvasController);

        // LinkedHashMap keeps insertion order, so the tabs are clicked in this order and the
        // habitat tab, where the test starts, comes last.
        Map<Integer, Class<?>> tabs = new LinkedHashMap<>();
        tabs.put(R.id.bar_map_button, MapController.class);
        tabs.put(R.id.bar_messages_button, DiscussionController.class);
        tabs.put(R.id.bar_alliance_button, AllianceController.class);
        tabs.put(R.id.bar_reports_button, ReportController.class);
        tabs.put(R.id.bar_forum_button, ForumController.class);
        tabs.put(R.id.bar_player_button, ProfileController.class);
        tabs.put(R.id.bar_troops_button, HabitatUnitsOverviewController.class);
        tabs.put(R.id.bar_habitat_button, HabitatAndCanvasController.class);
        for (Map.Entry<Integer, Class<?>> tab : tabs.entrySet()) {
            app.activity.findViewById(tab.getKey()).performClick();
            // The wait accepts any subclass through isInstance, while the assert after it requires
            // exactly the expected class.
            AppDriver.settle(() -> tab.getValue().isInstance(app.screen()));
            assertEquals(tab.getValue(), app.screen().getClass());
            assertTrue(app.screenView().isShown());
        }
    }
}
