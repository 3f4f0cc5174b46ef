/*
 * Drives the map's attack screen against a local game server and checks what reaches the server's
 * world. The app is put on the map, opens the attack screen for a habitat and tries to send it
 * twice. The first try has no units assigned, and the second has four units of the first slider.
 * Each step is checked in two places: the dialog or text the client shows, and the transits and
 * unit counts the server holds.
 */
package com.dorrefen.bk.ui.castle.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import gameserver.GameServer;
import gameserver.TransitActions;
import gameserver.World;

/** Sending troops from the map; sending none shows the client's message. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapSurface.class)
public class UnitAndResourceControllerTest {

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
    public void anAttackLeavesWithTheChosenUnitsAndNoneIsRefused() throws Exception {
        app.playSeededPlayer();
        app.showMap();
        app.tapHabitat(21);
        // This row opens the unit controller. The same label then names that screen's send row,
        // which is clicked next.
        AppDriver.clickRow(app.screenView(), "Attack habitat");
        assertTrue(app.screen() instanceof UnitAndResourceController);

        AppDriver.clickRow(app.screenView(), "Attack habitat");
        // No units are assigned yet, so this send is refused with a dialog. The empty transit list
        // checked after dismissing it shows that no attack reached the server.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(refused.getWindow().getDecorView())
                .contains("Please assign more transport units or reduce the amount of resources"));
        refused.dismiss();
        assertTrue(TransitActions.of(server.worlds.get(1)).transits.isEmpty());

        // The first slider on the screen stands for unit type 1. Four taps of its right button
        // assign four units, which is the {1=4} the transit must carry.
        BkSlider spearmen = AppDriver.views(app.screenView(), BkSlider.class).get(0);
        for (int i = 0; i < 4; i++) {
            spearmen.findViewById(R.id.right_button).performClick();
        }
        // The test waits for the screen to show the duration before sending, so the send goes out
        // only after the four units are assigned.
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("00:50:00"));
        assertTrue(AppDriver.texts(app.screenView()).contains("00:50:00"));
        AppDriver.clickRow(app.screenView(), "Attack habitat");
        World world = server.worlds.get(1);
        // The transit is created on the server side, so the test waits until the world's list is
        // non-empty before reading entry 0.
        AppDriver.settle(() -> !TransitActions.of(world).transits.isEmpty());
        TransitActions.Transit attack = TransitActions.of(world).transits.get(0);
        assertEquals(TransitActions.ATTACK, attack.type);
        assertEquals(Map.of(1, 4), attack.units);
        assertEquals("Carn", attack.source.name);
        // the screen shows what is left at home
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("6"));
        // Four units were sent and six stay at home, so the habitat started with 10 of unit type
        // 1.
        assertEquals(Map.of(1, 6), world.habitats.get(12).units);
    }
}
