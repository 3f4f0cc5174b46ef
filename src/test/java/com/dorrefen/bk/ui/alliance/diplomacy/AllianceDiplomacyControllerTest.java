/*
 * Sets a relation from the app on another alliance's profile and checks both the server and the
 * diplomacy screen. The profile is reached through the alliance tab's rank list, and choosing NAP
 * there must store one relation on the server. The alliance tab's diplomacy screen must then list
 * Arverni under a NAP heading. Each test gets its own server and app driver.
 */
package com.dorrefen.bk.ui.alliance.diplomacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import gameserver.AllianceActions;
import gameserver.GameServer;
import gameserver.World;

/** A relation set on another alliance's profile, listed under its kind in the diplomacy screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceDiplomacyControllerTest {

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
    public void aRelationSetOnAProfileIsListedUnderItsKind() throws Exception {
        World world = server.worlds.get(1);
        AllianceActions alliances = AllianceActions.of(world);
        // The seeded player needs an alliance of his own for the rank and diplomacy rows. With
        // Boii created, Arverni is listed second, hence the row text "2. Arverni" below.
        alliances.create(world.players.get(1), "Boii", "");
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.rank));
        app.tapRow("2. Arverni");
        app.tapRow(app.activity.getString(R.string.diplomacy_relationship));
        assertTrue(app.screen() instanceof ChangeAllianceRelationshipController);
        app.tapRow(app.activity.getString(R.string.nap));
        // The relation reaches the server asynchronously, so the test waits for the list to fill
        // before reading it; the NAP choice is expected to be stored as value 1.
        AppDriver.settle(() -> !alliances.relations.isEmpty());
        assertEquals(1, alliances.relations.get(0).value);

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.diplomacy));
        assertTrue(app.screen() instanceof AllianceDiplomacyController);
        List<String> texts = AppDriver.texts(app.screenView());
        // The first text on the screen must be the NAP heading, with the alliance listed under it.
        // A different kind chosen above would put another heading first and fail here.
        assertEquals(texts.toString(), app.activity.getString(R.string.nap), texts.get(0));
        assertTrue(texts.toString(), texts.contains("Arverni"));
    }
}
