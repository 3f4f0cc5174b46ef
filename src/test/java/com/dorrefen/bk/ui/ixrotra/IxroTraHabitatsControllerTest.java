/*
 * Runs actions over several castles at once from the screen of buildings, against the game server.
 * Each action first shows every castle with a count of what it can do, and all castles start
 * checked. Clicking a castle row unchecks or checks it, and the last row carries out the action
 * for the checked castles. The tests check the result on the server's world, through its orders,
 * unit counts, stocks and gold, and then check the counts shown again afterwards.
 */
package com.dorrefen.bk.ui.ixrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.castle.ixrotra.IxroTraViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** Recruiting, restocking, missions and banners over the chosen castles at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class IxroTraHabitatsControllerTest {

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
    public void actionsRunInTheCheckedCastles() throws Exception {
        World world = server.worlds.get(1);
        app.playSeededPlayer();
        app.tapTitleButton(R.drawable.button_buildings);
        // The row reading "0" opens the screen of actions over several castles.
        AppDriver.clickRow(app.screenView(), "0");
        assertTrue(app.screen() instanceof IxroTraViewController);

        // spearmen as many as each castle pays for, in Carn only
        AppDriver.clickRow(app.screenView(), "Recruit units");
        AppDriver.clickRow(app.screenView(), "Spearman");
        // The texts run as the action title, then each castle followed by its count, then the unit
        // row that sends the order. Carn can pay for 16 spearmen and Dunmore for 33.
        assertEquals(List.of("Recruit units", "Carn", "16", "Dunmore", "33", "Spearman"), AppDriver.texts(app.screenView()));
        // Dunmore starts checked, so this click unchecks it and only Carn orders.
        AppDriver.clickRow(app.screenView(), "Dunmore");
        AppDriver.clickRow(app.screenView(), "Spearman");
        AppDriver.settle(() -> !world.orders.isEmpty());
        assertEquals(1, world.orders.size());
        // One order for the full 16 shows that a castle recruits as many units as its count.
        assertEquals(16, world.orders.get(0).amount);
        assertEquals("Carn", world.orders.get(0).habitat.name);
        app.activity.onBackPressed();
        AppDriver.settle();

        // the stores filled in both castles, for the price the server names
        AppDriver.clickRow(app.screenView(), "Fill resource stock");
        // The first click opens the stock action, and the same label then confirms it for both
        // checked castles.
        AppDriver.clickRow(app.screenView(), "Fill resource stock");
        AppDriver.settle(() -> app.screen() instanceof IxroTraViewController);
        // A filled stock equals its storage limit. Both castles are checked, one through resource
        // 1 and one through resource 2.
        assertEquals(world.habitats.get(11).storage(1), world.habitats.get(11).amount(1));
        assertEquals(world.habitats.get(12).storage(2), world.habitats.get(12).amount(2));
    }

    @Test
    public void anExchangeListsTheCastlesWithoutARateForEveryResource() throws Exception {
        app.playSeededPlayer();
        app.tapTitleButton(R.drawable.button_buildings);
        AppDriver.clickRow(app.screenView(), "0");

        // the market names no rate of wood for silver: wood is left out of what a castle can give
        AppDriver.clickRow(app.screenView(), "Exchange resources");
        AppDriver.clickRow(app.screenView(), "Silver");
        // Carn shows 0 because wood has no rate and is left out of what it can give. Dunmore can
        // give 1200.
        assertEquals(List.of("Silver", "Carn", "0", "Dunmore", "1200", "Exchange resources"), AppDriver.texts(app.screenView()));
    }

    @Test
    public void missionsStartInTheCheckedCastles() throws Exception {
        World world = server.worlds.get(1);
        app.playSeededPlayer();
        app.tapTitleButton(R.drawable.button_buildings);
        AppDriver.clickRow(app.screenView(), "0");

        // every mission the castles' buildings offer and their units allow; none with no castle checked
        AppDriver.clickRow(app.screenView(), "Missions");
        assertEquals(List.of("Missions", "Carn", "2", "Dunmore", "4", "Missions"), AppDriver.texts(app.screenView()));
        AppDriver.clickRow(app.screenView(), "Carn");
        AppDriver.clickRow(app.screenView(), "Dunmore");
        // Both castles were unchecked by the two clicks before, so this run must send nothing.
        AppDriver.clickRow(app.screenView(), "Missions");
        assertTrue(server.requests.stream().noneMatch(request -> request.endsWith("executeMissionsInHabitatDictionary")));
        AppDriver.clickRow(app.screenView(), "Carn");
        AppDriver.clickRow(app.screenView(), "Dunmore");
        // The second pair of clicks checks both castles again.
        AppDriver.clickRow(app.screenView(), "Missions");
        AppDriver.settle(() -> app.screen() instanceof IxroTraViewController);
        // The six orders are Carn's 2 missions plus Dunmore's 4.
        assertEquals(6, world.orders.size());
        // After the missions leave, habitat 12 holds 6 of unit type 1.
        assertEquals(6, world.habitats.get(12).units.get(1).intValue());

        // the units are away: no mission is left to start
        AppDriver.clickRow(app.screenView(), "Missions");
        // With the units away, both counts drop to 0.
        assertEquals(List.of("Missions", "Carn", "0", "Dunmore", "0", "Missions"), AppDriver.texts(app.screenView()));
    }

    @Test
    public void bannersRaisedInTheCheckedCastles() throws Exception {
        World world = server.worlds.get(1);
        app.playSeededPlayer();
        app.tapTitleButton(R.drawable.button_buildings);
        AppDriver.clickRow(app.screenView(), "0");

        // the chief houses' banner for its gold in each castle; nothing asked with no castle checked
        AppDriver.clickRow(app.screenView(), "Raise the banners");
        // Each castle can raise a banner, and the shown price is 10 gold for each.
        assertEquals(List.of("Raise the banners", "Carn", "10", "Dunmore", "10", "Raise the banners"),
                AppDriver.texts(app.screenView()));
        AppDriver.clickRow(app.screenView(), "Carn");
        AppDriver.clickRow(app.screenView(), "Dunmore");
        AppDriver.clickRow(app.screenView(), "Raise the banners");
        // Nothing is checked, so no gold dialog appears at all.
        assertNull(AppDriver.dialogTexts());
        AppDriver.clickRow(app.screenView(), "Carn");
        AppDriver.clickRow(app.screenView(), "Dunmore");
        AppDriver.clickRow(app.screenView(), "Raise the banners");
        // Two checked castles at 10 gold each make the 20 gold named in the dialog.
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Raising the banner costs 20 gold coins you currently own 200 gold coins"));
        app.confirm("activateBuffsInHabitatDictionary");
        AppDriver.settle(() -> app.screen() instanceof IxroTraViewController);
        // 200 owned minus 20 spent leaves the 180 on the server.
        assertEquals(180, world.players.get(1).gold);

        // both banners are up
        AppDriver.clickRow(app.screenView(), "Raise the banners");
        assertEquals(List.of("Raise the banners", "Carn", "0", "Dunmore", "0", "Raise the banners"),
                AppDriver.texts(app.screenView()));
    }
}
