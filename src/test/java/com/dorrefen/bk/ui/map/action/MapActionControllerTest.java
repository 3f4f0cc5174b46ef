/*
 * Plays the seeded player on the map against a GameServer and checks castle actions from end to
 * end. Claiming free castle 32 passes a confirmation dialog and changes the owner and the gold in
 * the server's world 1; tapping Alesia (21) shows its type, points, owner and alliance. Alesia is
 * then bookmarked from its Castle row, found in the player's highlighted castles, and unchecked,
 * which leaves that list empty. Assertions read both the visible texts and the server's World
 * objects, so each step depends on the one before it.
 */
package com.dorrefen.bk.ui.map.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.profile.castlebookmarks.CastleBookmarksController;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** A castle tapped on the map: its owner, claiming a free one, and castle bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapSurface.class)
public class MapActionControllerTest {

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
    public void aFreeCastleIsClaimedAndAnotherBookmarked() throws Exception {
        World world = server.worlds.get(1);
        app.playSeededPlayer();
        app.showMap();

        app.tapHabitat(32);
        AppDriver.clickRow(app.screenView(), "Claim the castle");
        // The claim row opens a confirmation at once; the latest dialog is cast to AlertDialog to
        // reach its positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains(
                "The claiming of the castle costs 50 gold coins you currently own 200 gold coins do you wish to claim the castle"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Brennus appearing on the action screen shows that the claim went through and the screen
        // was redrawn with the new owner.
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Brennus"));
        assertEquals(world.players.get(1), world.habitats.get(32).owner);
        // 200 gold before, minus the 50 named in the dialog, leaves 150.
        assertEquals(150, world.players.get(1).gold);
        assertTrue(!AppDriver.texts(app.screenView()).contains("Claim the castle"));

        // Alesia: its owner and alliance, and a bookmark the profile lists until it is unchecked
        app.activity.onBackPressed();
        AppDriver.settle();
        // After going back, the map is readied again before the next tap, as after any return to
        // the map.
        app.readyMap();
        app.tapHabitat(21);
        // The first six texts: type, castle name and points, owner name and points, then the
        // alliance.
        assertEquals(List.of("Castle", "Alesia", "100 points", "Vercor", "100 points", "Arverni"),
                AppDriver.texts(app.screenView()).subList(0, 6));
        // The Castle row is what puts Alesia in the bookmarks that the player tab lists next.
        AppDriver.clickRow(app.screenView(), "Castle");
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Highlighted castles");
        assertTrue(app.screen() instanceof CastleBookmarksController);
        assertEquals(List.of("Habitat list", "Alesia", "100 points - Vercor", "Copy castle links"),
                AppDriver.texts(app.screenView()));
        // The only bookmark row holds the only check box; unchecking it removes Alesia, and the
        // list falls back to its empty notice.
        AppDriver.views(app.screenView(), BkCheckBox.class).get(0).performClick();
        AppDriver.settle();
        assertEquals(List.of("No highlighted castles"), AppDriver.texts(app.screenView()));
    }
}
