/*
 * From castle 21 on the map, opens the arrival-time finder and checks the own castles ranked by
 * travel time. It then switches the mode from Attack to Defend habitat in the settings screen,
 * picks Dunmore, raises the first unit slider by one and sends. The GameServer's TransitActions
 * for world 1 must then hold one defense transit from Dunmore carrying that single unit.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.map.arrivaltimefinder.settings.ArrivalTimeFinderSettingsController;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import gameserver.TransitActions;
import gameserver.World;

/** The arrival-time finder ranks the own castles by travel time; support is sent from one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapSurface.class)
public class ArrivalTimeFinderControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        MapSurface.destroyAll();
        server.stop();
    }

    @Test
    public void supportIsSentFromTheCastleChosenInTheFinder() throws Exception {
        app.playSeededPlayer();
        app.showMap();
        app.tapHabitat(21);
        AppDriver.clickRow(app.screenView(), "Arrival time finder");
        List<String> texts = AppDriver.texts(app.screenView());
        // Only the last five texts are compared, so the rows above the list can change freely;
        // Carn at 00:50:00 ranks before Dunmore at 01:20:00.
        assertEquals(List.of("Habitat list", "1. Carn", "00:50:00", "2. Dunmore", "01:20:00"),
                texts.subList(texts.size() - 5, texts.size()));

        // The row that reads Attack shows the current mode, and clicking it opens the settings
        // screen.
        AppDriver.clickRow(app.screenView(), "Attack");
        assertTrue(app.screen() instanceof ArrivalTimeFinderSettingsController);
        AppDriver.clickRow(app.screenView(), "Defend habitat");
        app.tapTitleButton(R.drawable.button_submit);
        // Submitting returns to the finder, whose texts must then name the chosen mode.
        AppDriver.settle(() -> app.screen() instanceof ArrivalTimeFinderController);
        assertTrue(AppDriver.texts(app.screenView()).contains("Defend habitat"));

        AppDriver.clickRow(app.screenView(), "2. Dunmore");
        assertTrue(app.screen() instanceof UnitAndResourceController);
        BkSlider spearmen = AppDriver.views(app.screenView(), BkSlider.class).get(0);
        // One tap on the right button of the first slider raises its count from 0 to 1, which
        // matches the units map of {1: 1} checked below.
        spearmen.findViewById(R.id.right_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Defend habitat");
        World world = server.worlds.get(1);
        // The send reaches the server asynchronously, so the wait is for world 1 to hold a transit
        // before the first one is read.
        AppDriver.settle(() -> !TransitActions.of(world).transits.isEmpty());
        TransitActions.Transit support = TransitActions.of(world).transits.get(0);
        assertEquals(TransitActions.DEFENSE, support.type);
        assertEquals("Dunmore", support.source.name);
        assertEquals(Map.of(1, 1), support.units);
    }
}
