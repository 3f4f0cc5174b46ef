package com.dorrefen.bk.ui.ixrotra;

import static org.junit.Assert.assertEquals;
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

/** J17: recruiting and restocking over the chosen castles at once; missions are not available. */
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
        AppDriver.clickRow(app.screenView(), "0");
        assertTrue(app.screen() instanceof IxroTraViewController);

        // spearmen as many as each castle pays for, in Carn only
        AppDriver.clickRow(app.screenView(), "Recruit units");
        AppDriver.clickRow(app.screenView(), "Spearman");
        assertEquals(List.of("Recruit units", "Carn", "16", "Dunmore", "33", "Spearman"), AppDriver.texts(app.screenView()));
        AppDriver.clickRow(app.screenView(), "Dunmore");
        AppDriver.clickRow(app.screenView(), "Spearman");
        AppDriver.settle(() -> !world.orders.isEmpty());
        assertEquals(1, world.orders.size());
        assertEquals(16, world.orders.get(0).amount);
        assertEquals("Carn", world.orders.get(0).habitat.name);
        app.activity.onBackPressed();
        AppDriver.settle();

        // missions are no mass action yet: the client says so
        AppDriver.clickRow(app.screenView(), "Missions");
        assertTrue(AppDriver.dialogTexts().contains(app.activity.getString(R.string.action_not_available)));
        AppDriver.confirmDialog();
        assertEquals(1, world.orders.size());

        // the stores filled in both castles, for the price the server names
        AppDriver.clickRow(app.screenView(), "Fill resource stock");
        AppDriver.clickRow(app.screenView(), "Fill resource stock");
        AppDriver.settle(() -> world.players.get(1).gold < 200);
        assertEquals(world.habitats.get(11).storage(1), world.habitats.get(11).amount(1));
        assertEquals(world.habitats.get(12).storage(2), world.habitats.get(12).amount(2));
    }
}
