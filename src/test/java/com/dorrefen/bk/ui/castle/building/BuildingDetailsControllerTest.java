/*
 * Drives the app through AppDriver against a GameServer started fresh for each test, then checks
 * both the rows the client shows and the server's state. Each test taps rows and buttons and waits
 * for the named action's answer. It then asserts on the gold, resources, orders and buildings that
 * world 1 holds, so every expected number follows from the seeded world.
 */
package com.dorrefen.bk.ui.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.controller.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** A building's upgrade, its place in the queue, speed-up and finish; upgrades refused. */
@RunWith(RobolectricTestRunner.class)
public class BuildingDetailsControllerTest {

    private GameServer server;
    private AppDriver app;
    private World.Habitat carn;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        // Carn is habitat 12 of world 1. Each test gets a new server, so changes made to it never
        // carry into another test.
        carn = server.worlds.get(1).habitats.get(12);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void upgradeSpeedUpAndFinish() throws Exception {
        app.showCastle("Carn");
        app.tapRow("Chief house");
        // The rows' toString is the failure message, so a mismatch shows every row on screen.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("120 | 120 | 80 | 2 | 00:04:00 | Level 2"));
        app.tapButton("Level 2");
        app.answered("upgradeBuilding");
        assertEquals(180, carn.amount(1));
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.startsWith("Chief house | Level 2 done in 00:0")));

        app.tapButton("Level 2 done in");
        // Worked gold: the next dialog shows 196 after this speed-up, and the player starts with
        // 200, so the speed-up cost 4. Finishing costs 4 more, which leaves the 192 asserted
        // below.
        app.confirm("speedupBuildingUpgrade");
        app.tapButton("Level 2 done in");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Finishing building Chief house level 2 instantly costs 4 Gold you have 196 Gold"));
        app.confirm("finishBuildingUpgrade");
        assertEquals(192, server.worlds.get(1).players.get(1).gold);
        assertTrue(carn.buildings.contains(2));
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Chief house | Level 2"));
    }

    @Test
    public void aCastleWithoutModifiersProducesTheBaseAmount() throws Exception {
        for (int building : new int[] {101, 201, 301}) {
            // Removing modifierArray from these building entries in the server's catalogue, before
            // the castle is shown, leaves the row with the base rate.
            server.worlds.get(1).catalogue.get("Building", building).remove("modifierArray");
        }
        app.showCastle("Carn");
        app.tapRow("Lumberjack Hut");
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Wood | + 40 / h "));
    }

    @Test
    public void upgradesThatTheResourcesDoNotCoverAreRefused() throws Exception {
        carn.resources.put(1, 100.0);
        app.showCastle("Carn");
        // Counts the requests before the tap, so an equal count after it proves the disabled
        // button sent nothing.
        int asked = server.requests.size();

        // the client doesn't send an upgrade its resources don't cover: the button is off
        assertFalse(app.buttonEnabled("Chief house"));
        app.tapButton("Chief house");
        assertEquals(asked, server.requests.size());

        // one the server finds uncovered (the resources went meanwhile) comes back with its message
        app.tapTitleButtonOn(Controller.TitleButton.SECONDARY_RIGHT);
        app.tapRow("Dunmore");
        World.Habitat dunmore = server.worlds.get(1).habitats.get(11);
        // The cut is made on the server only after Dunmore is shown. The client still counts the
        // upgrade as covered and sends it, and the server refuses it.
        dunmore.resources.put(2, 10.0);
        app.tapButton("Lumberjack Hut");
        app.answered("upgradeBuilding");
        List<String> dialog = AppDriver.dialogTexts();
        assertTrue(dialog.toString(), dialog.contains("Not enough resources available"));
        // A refused upgrade must leave no order behind.
        assertTrue(server.worlds.get(1).orders.isEmpty());
    }

    @Test
    public void aFullQueueTakesASlotBoughtWithGoldAndFinishesAtOnce() throws Exception {
        app.showCastle("Dunmore");
        for (String building : new String[] {"Chief house", "Lumberjack Hut", "Clay pit"}) {
            app.tapButton(building + " | Level 1");
            app.answered("upgradeBuilding");
        }
        app.tapButton("Ore mine | Level 1");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Your building upgrade queue is full an additional slot costs 4 Gold you have 200 Gold"));
        // Confirming buys the slot: the three queued upgrades plus this one make 4 orders, and 200
        // - 4 leaves 196 gold.
        app.confirm("upgradeBuilding");
        assertEquals(4, server.worlds.get(1).orders.size());
        assertEquals(196, server.worlds.get(1).players.get(1).gold);

        // finishing the whole queue at once costs twice each upgrade's speed-up, none being sped up
        app.tapButton("Complete all buildings");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Do you want to finish all active building upgrades for 32 Gold you have 196 Gold"));
        app.confirm("batchBuildingUpgrade");
        // Four orders at 8 gold each, twice a 4-gold speed-up, make the batch cost 32, and 196 -
        // 32 leaves 164.
        assertEquals(164, server.worlds.get(1).players.get(1).gold);
        assertTrue(server.worlds.get(1).habitats.get(11).buildings.containsAll(java.util.List.of(2, 102, 202, 302)));
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Ore mine | Level 2"));
    }
}
