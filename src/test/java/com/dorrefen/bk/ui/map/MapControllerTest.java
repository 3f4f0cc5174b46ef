/*
 * Walks the map of a seeded player against a GameServer. Tapping castle 21 opens its action
 * screen, its row re-centres the map on it, the political-map button loads tile 0_0, and showing a
 * player or an alliance keeps the map political. The class runs with a 2000dp-high screen and the
 * MapSurface shadow, and each test's teardown calls MapSurface.destroyAll before stopping the
 * server.
 */
package com.dorrefen.bk.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.map.action.MapActionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.habitat.HabitatTile;
import app.mapview.HabitatMapView;
import gameserver.GameServer;

/** The map's castles and political tiles, and centring on a castle, a player, an alliance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapSurface.class)
public class MapControllerTest {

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
    public void theMapShowsCastlesAndTilesAndCentresOnThem() throws Exception {
        app.playSeededPlayer();
        MapController map = app.showMap();
        BkSession session = app.activity.getBkContext().session;

        // the castles of MapAction/map are where a tap finds them
        app.tapHabitat(21);
        assertTrue(app.screen() instanceof MapActionController);
        // Text 1 of the action screen is the castle's name, the one after the type heading.
        assertEquals("Alesia", AppDriver.texts(app.screenView()).get(1));

        // the castle's row centres the map on it
        AppDriver.clickRow(app.screenView(), "Alesia");
        AppDriver.settle(() -> app.screen() instanceof MapController);
        // Called again after returning to the map, before any screen rect is read.
        app.readyMap();
        Rect alesia = map.getHabitatScreenRect(session.database.getPublicHabitat(21));
        int[] location = new int[2];
        AppDriver.views(map.getView(), HabitatMapView.class).get(0).getLocationOnScreen(location);
        // Shifts the rect by minus the map view's position on screen, so its centre can be
        // compared with the half sizes below, within one rect width across and one rect height
        // down.
        alesia.offset(-location[0], -location[1]);
        assertTrue(alesia + " is not in the middle",
                Math.abs(alesia.centerX() - 2400 / 2) < alesia.width() && Math.abs(alesia.centerY() - 2000 / 2) < alesia.height());

        // the political map loads its tiles: the first holds every castle of the world
        app.tapTitleButton(R.drawable.button_political_map);
        // The wait needs both the tile entry and its loaded state, since the check allows an entry
        // to be there before its state is STATE_LOADED.
        AppDriver.settle(() -> session.database.getTileCollection().get("0_0") != null
                && session.database.getTileCollection().get("0_0").getState() == HabitatTile.STATE_LOADED);
        // The request path names world 1 and tile 0_0 in .jtile form.
        assertTrue(server.requests.contains("map/1/0_0.jtile"));
        // Tile 0_0 holds one entry per habitat of world 1, so its entry count must equal the
        // server world's habitat count.
        assertEquals(server.worlds.get(1).habitats.size(), session.database.getTileCollection().get("0_0").getEntries().size());

        // a player and an alliance are shown on the political map
        app.tabs().showPlayer(session.database.getPlayer(2));
        // showPlayer and showAlliance are called on the tabs directly, not by taps, and after each
        // one the map state must still be POLITICAL_MAP.
        assertEquals(MapController.MapState.POLITICAL_MAP, map.mapState);
        app.tabs().showAlliance(session.database.getAlliance(1));
        assertEquals(MapController.MapState.POLITICAL_MAP, map.mapState);
    }
}
