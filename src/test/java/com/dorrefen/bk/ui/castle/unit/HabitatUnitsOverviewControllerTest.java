/*
 * Tests the troops overview for a castle whose troops stand elsewhere, and for a castle hosting
 * another player's troops. Stationed troops are put in place through TransitActions.station before
 * the app starts. Recalling them, or sending them home, creates a transit on the server. Advancing
 * both the world clock and the main looper by that transit's remaining time makes the troops
 * arrive, and the test checks that on screen or in the server's units.
 */
package com.dorrefen.bk.ui.castle.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.R;

import app.util.TimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import gameserver.TransitActions;
import gameserver.World;

/** The troops overview, a castle's troops standing elsewhere, and calling them back; another player's support sent home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HabitatUnitsOverviewControllerTest {

    private GameServer server;
    private AppDriver app;
    private World world;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        world = server.worlds.get(1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void supportStandingElsewhereIsCalledBackAndComesHome() throws Exception {
        // Carn (the castle shown first) keeps 4 spearmen and has 6 supporting Alesia
        World.Habitat carn = world.habitats.get(12);
        // station(host, owner, units): Alesia (21) hosts 6 of Carn's spearmen.
        carn.units.put(1, 4);
        TransitActions.of(world).station(world.habitats.get(21), carn, Map.of(1, 6));
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_troops_button).performClick();
        AppDriver.settle();
        // The overview lists the 4 at home and the 6 outbound as separate sections.
        assertEquals(List.of("Defending troops", "4", "Spearman", "Outbound defending troops", "6", "Spearman"),
                AppDriver.texts(app.screenView()));

        // The row with the outbound count opens the castle's unit screen.
        AppDriver.clickRow(app.screenView(), "6");
        assertTrue(app.screen() instanceof HabitatUnitController);
        assertTrue(AppDriver.texts(app.screenView()).contains("Alesia"));
        app.tapTitleButton(R.drawable.button_troops_return);
        assertTrue(app.screen() instanceof RecallAllUnitsController);
        AppDriver.clickRow(app.screenView(), "Recall troops");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("Do you really want to recall 6 troops"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the recall has created a transit on the server.
        AppDriver.settle(() -> !TransitActions.of(world).transits.isEmpty());
        assertTrue(server.requests.contains("world/1/TransitAction/recallDefendingUnitsOfTypesToHabitat"));

        // back on the overview the troops are on their way home, and arrive when their time comes
        app.activity.onBackPressed();
        // Two backs return from the recall screen and the unit screen to the overview.
        app.activity.onBackPressed();
        AppDriver.settle();
        // The returning 6 now appear as one transit.
        assertEquals(List.of("Defending troops", "4", "Spearman", "Transits", "1 Transits"),
                AppDriver.texts(app.screenView()).subList(0, 5));
        long travel = TransitActions.of(world).transits.get(0).end - world.now();
        world.passTime(travel);
        // The server clock and the looper move by the same amount, so both sides see the arrival.
        ShadowLooper.idleMainLooper(travel, TimeUnit.MILLISECONDS);
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("10"));
        // 4 at home plus the 6 returned make 10.
        assertEquals(List.of("Defending troops", "10", "Spearman"), AppDriver.texts(app.screenView()));
    }

    @Test
    public void anotherPlayersSupportIsSentHome() throws Exception {
        // Alesia's 3 archers support Carn; Carn's owner sends 2 of them home
        World.Habitat alesia = world.habitats.get(21);
        // Carn (12) hosts 3 of Alesia's archers.
        TransitActions.of(world).station(world.habitats.get(12), alesia, Map.of(2, 3));
        // Alesia's archers at home before any are sent back, defaulting to 0.
        int archersHome = alesia.units.getOrDefault(2, 0);
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_troops_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Archer");
        // the way home takes 00:41:40, so they arrive that long from now
        long before = TimeUtils.currentTime() + 2_500_000L;
        List<String> rows = app.rowTexts();
        long after = TimeUtils.currentTime() + 2_500_000L;
        assertTrue(rows.toString(), rows.contains("00:41:40 | Transport duration"));
        assertTrue(rows.toString(), rows.contains(BkDeviceDate.fromTimestamp(before).format(app.activity) + " | Destination eta")
                || rows.contains(BkDeviceDate.fromTimestamp(after).format(app.activity) + " | Destination eta"));
        app.tapInRow("0 | 3 | Archer", R.id.left_button);
        app.tapRow("Send back");
        app.answered("startTransit");
        // One archer stays stationed in Carn, so 2 are sent home.
        assertEquals(Map.of(2, 1), TransitActions.of(world).groups.get(0).units);

        long travel = TransitActions.of(world).transits.get(0).end - world.now();
        world.passTime(travel);
        app.activity.onBackPressed();
        ShadowLooper.idleMainLooper(travel, TimeUnit.MILLISECONDS);
        // Waits until the server has added the 2 returning archers to Alesia's count.
        AppDriver.settle(() -> alesia.units.getOrDefault(2, 0) == archersHome + 2);
        assertEquals(archersHome + 2, (int) alesia.units.get(2));
    }
}
