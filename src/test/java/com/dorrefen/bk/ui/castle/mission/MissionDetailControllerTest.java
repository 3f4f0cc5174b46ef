/*
 * Runs a Dunmore tavern scenario: a feast is started and sped up, and once enough world time
 * passes its copper arrives. Then "Steal horses" is started, sped up and cancelled, and the units
 * it took come back. Resources, units and gold are read from the server's world after each step.
 * The test ends on a mission's details screen.
 */
package com.dorrefen.bk.ui.castle.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.World;

/** Missions started, sped up, ended with what they bring, cancelled; a mission's details. */
@RunWith(RobolectricTestRunner.class)
public class MissionDetailControllerTest {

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
    public void startSpeedUpEndAndCancel() throws Exception {
        World world = server.worlds.get(1);
        World.Habitat dunmore = world.habitats.get(11);
        app.showCastle("Dunmore");
        app.tapRow("Tavern");
        app.tapButton("Celebrate feast");
        app.answered("executeMission");
        // Starting the feast leaves Dunmore's resource 1 at 550.
        assertEquals(550, dunmore.amount(1));
        app.tapButton("Celebrate feast");
        app.confirm("speedupMission");

        // half of its ten minutes are left; when they have passed the feast brings its copper
        world.passTime(301000);
        app.tapButton("Steal horses");
        app.answered("executeMission");
        // The feast has paid out its copper: resource 5 is 70.
        assertEquals(70, dunmore.amount(5));
        // The feast row shows the full 00:10:00 again, so it can be started anew.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Celebrate feast | 00:10:00"));
        // Steal horses takes 3 units of type 2, leaving 17 of 20.
        assertEquals(17, (int) dunmore.units.get(2));

        // a sped-up mission can be cancelled: its units come back, it brings nothing
        app.tapButton("Steal horses");
        app.confirm("speedupMission");
        app.tapButton("Steal horses");
        app.confirm("cancelMission");
        // All 20 units are back, and the copper stays at 70.
        assertEquals(20, (int) dunmore.units.get(2));
        assertEquals(70, dunmore.amount(5));
        // The three paid dialogs cost 3, 4 and 4 gold: 200 − 11 = 189.
        assertEquals(200 - 3 - 4 - 4, world.players.get(1).gold);

        app.tapRow("Celebrate feast");
        assertEquals(MissionDetailController.class, app.screen().getClass());
        assertEquals("Celebrate feast", app.screen().getTitleText());
    }
}
