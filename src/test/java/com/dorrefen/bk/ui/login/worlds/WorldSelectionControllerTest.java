/*
 * Against a GameServer and an AppDriver created before each test, opens the world selector from
 * the start screen, checks that Aran and Bri are listed, and picks Bri. It then checks that the
 * start screen shows Bri and that entering the game sends the login to world 2 and nothing under
 * world/1/. Each step waits through the driver's settle so that screen changes and server calls
 * finish before the assertions.
 */
package com.dorrefen.bk.ui.login.worlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.login.create.CreateAccountController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/** The stand-in's worlds in the world list; another world chosen is the one played. */
@RunWith(RobolectricTestRunner.class)
public class WorldSelectionControllerTest {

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
    public void anotherWorldChosenIsTheOnePlayed() throws Exception {
        app.start();
        app.activity.findViewById(R.id.world_selector).performClick();
        AppDriver.settle();
        assertTrue(app.screen() instanceof WorldSelectionController);
        assertTrue(AppDriver.texts(app.screenView()).containsAll(java.util.List.of("Aran", "Bri")));

        AppDriver.click(app.screenView(), "Bri");
        // The pick returns to the start screen asynchronously, so the wait is on the controller
        // type before worldShown is read.
        AppDriver.settle(() -> app.screen() instanceof LoginWorldsController);
        assertEquals("Bri", app.worldShown());

        app.activity.findViewById(R.id.background).performClick();
        AppDriver.settle(() -> app.screen() instanceof CreateAccountController);
        // server.requests holds the paths the GameServer received: the login must go to world 2,
        // and no request at all may start with world/1/.
        assertTrue(server.requests.contains("world/2/LoginAction/login"));
        assertTrue(server.requests.stream().noneMatch(request -> request.startsWith("world/1/")));
    }
}
