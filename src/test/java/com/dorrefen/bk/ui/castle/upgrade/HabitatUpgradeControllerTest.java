/*
 * Walks one castle through the fortress chain on the game server. It makes a fortress center, adds
 * a nearby own castle as an expansion, builds the fortress, and then asks for it a second time.
 * Each order is sped up twice by confirming a gold payment. The player's gold on the server is
 * checked after each stage, so every difference between two checks is the price of one pair of
 * speedups. The end of the test checks the client's own database and a refused repeat order.
 */
package com.dorrefen.bk.ui.castle.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.World;

/** A castle becomes a fortress center, an own castle nearby joins it, the fortress is built. */
@RunWith(RobolectricTestRunner.class)
public class HabitatUpgradeControllerTest {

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
    public void centerExpansionAndFortress() throws Exception {
        // The test keeps the server's world so it can read gold and habitat stocks directly,
        // without going through the client.
        World world = server.worlds.get(1);
        app.showCastle("Dunmore");
        app.tapRow("Chief house");
        app.tapRow("Construct fortress center");
        app.answered("surroundingHabitats");
        // Opening the center option leads to the upgrade screen, titled "Fortress". Carn is listed
        // there as a castle that can join.
        assertTrue(app.screen() instanceof HabitatUpgradeController);
        assertEquals("Fortress", app.screen().getTitle());
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Carn | Castle"));

        app.tapButton("Construct fortress center");
        app.answered("constructFortressCenter");
        // A running order appears as a row with the action's label and a timer. The prefix "00:0"
        // matches any remaining time below ten minutes in the HH:MM:SS format.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.startsWith("Construct fortress center | 00:0")));
        // speeding up halves the time, a second payment finishes it
        app.tapButton("Construct fortress center | 00:0");
        app.confirm("speedupUpgrade");
        app.tapButton("Construct fortress center | 00:0");
        app.confirm("speedupUpgrade");
        assertEquals(184, world.players.get(1).gold);
        // With the center built, the screen says one more castle is needed before a fortress can
        // be made.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("You need 1 extra castles to create a fortress"));

        // full stocks, so a second fortress can be asked for and the stand-in decides
        for (int resource = 1; resource <= 3; resource++) {
            // Resource types 1 to 3 of habitat 11 are set to 1000, which covers the order costs.
            world.habitats.get(11).resources.put(resource, 1000.0);
        }
        app.tapButton("Carn");
        app.answered("constructFortressExpansion");
        app.tapButton("Carn | 00:0");
        app.confirm("speedupUpgrade");
        app.tapButton("Carn | 00:0");
        app.confirm("speedupUpgrade");
        // Going from 184 to 174 means the two expansion speedups cost 10 gold together.
        assertEquals(174, world.players.get(1).gold);
        // With Carn joined, no "You need" row is left.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().noneMatch(row -> row.startsWith("You need")));

        // the center's next upgrade is the fortress, at its own costs; the castle that joined becomes part of it
        app.tapButton("300 | 300 | 300 | Fortress construction");
        app.answered("constructFortress");
        app.tapButton("Fortress construction | 00:0");
        app.confirm("speedupUpgrade");
        app.tapButton("Fortress construction | 00:0");
        app.confirm("speedupUpgrade");
        // Going from 174 to 154 means the fortress speedups cost 20 gold.
        assertEquals(154, world.players.get(1).gold);
        // This reads the client's local database rather than the server, so it shows that the
        // client took in habitat 12's new type.
        assertEquals(PublicHabitat.Type.PublicType.FORTRESS, app.activity.getBkContext().session.database.getPublicHabitat(12).getPublicType());

        // a built fortress is not built again: the stand-in refuses, nothing is spent, no order starts
        double wood = world.habitats.get(11).resources.get(1);
        app.tapButton("300 | 300 | 300 | Fortress construction");
        app.answered("constructFortress");
        assertTrue(String.valueOf(AppDriver.dialogTexts()), AppDriver.dialogTexts().contains("Could not upgrade building"));
        // The comparison allows a tolerance of 1, while a charged 300 would fall far outside it.
        assertEquals(wood, world.habitats.get(11).resources.get(1), 1);
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().noneMatch(row -> row.startsWith("Fortress construction | 00:0")));
    }
}
