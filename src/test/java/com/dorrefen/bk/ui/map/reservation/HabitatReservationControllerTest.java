/*
 * Takes a castle reservation through its whole life against a GameServer. The seeded player is put
 * in alliance 1 with permission -1, reserves castle 32 from the map, approves the request in the
 * alliance's reservation list, and lowers the per-player limit from 3 to 2 in the setup screen.
 * The reservation is then withdrawn from its detail screen. confirm checks a dialog's text and
 * presses its positive button, and the list's summary line is read after each step to follow the
 * counts.
 */
package com.dorrefen.bk.ui.map.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.MapSurface;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationDetailController;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import com.dorrefen.bk.ui.view.basic.BkSlider;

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

/** A castle reserved from the map, approved, the alliance's limit changed, and withdrawn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = MapSurface.class)
public class HabitatReservationControllerTest {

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

    /**
     * Uses the latest dialog, so it must be called right after the action that opened it; it fails
     * if the message is not among the dialog's texts, and it settles after confirming.
     */
    private static void confirm(String message) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void aReservationIsRequestedApprovedLimitedAndWithdrawn() throws Exception {
        // Brennus belongs to the Arverni and may manage their reservations
        World world = server.worlds.get(1);
        world.players.get(1).alliance = world.alliances.get(1);
        // -1 sets every bit of the permission value, which this test relies on to let Brennus
        // manage the alliance's reservations.
        world.players.get(1).alliancePermission = -1;
        app.playSeededPlayer();
        app.showMap();
        app.tapHabitat(32);
        AppDriver.clickRow(app.screenView(), "Reserve castle");
        // The action screen offers to withdraw once the request is stored, so this text marks the
        // reservation as pending.
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Withdraw request"));

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Castle reservations");
        // Texts 3 to 5 are the castle, the requester and the summary: 1 active reservation out of
        // a limit of 3.
        assertEquals(List.of("Free Village", "Brennus", "There are 1 of 3 active reservations"),
                AppDriver.texts(app.screenView()).subList(3, 6));

        // Every right image button in the list is clicked; with a single pending request, only
        // that request's approve button is expected.
        for (BkImageButton button : AppDriver.views(app.screenView(), BkImageButton.class)) {
            if (button.getId() == R.id.right_image_button) {
                button.performClick();
            }
        }
        confirm("Do you really want to approve the request");
        // The requester's name leaves the list once the request is approved.
        AppDriver.settle(() -> !AppDriver.texts(app.screenView()).contains("Brennus"));

        app.tapTitleButton(R.drawable.bar_setup);
        View perPlayer = AppDriver.views(app.screenView(), BkSlider.class).get(0);
        // One tap on the first slider's left button lowers the per-player limit from 3 to 2, as
        // the summary awaited below shows.
        perPlayer.findViewById(R.id.left_button).performClick();
        app.tapTitleButton(R.drawable.button_submit);
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("There are 1 of 2 active reservations"));

        AppDriver.clickRow(app.screenView(), "Free Village");
        assertTrue(app.screen() instanceof HabitatReservationDetailController);
        AppDriver.clickRow(app.screenView(), "Delete");
        confirm("Do you really want to withdraw your reservation");
        // Going back returns to the list, whose summary must now read 0 of 2.
        app.activity.onBackPressed();
        AppDriver.settle();
        assertTrue(AppDriver.texts(app.screenView()).contains("There are 0 of 2 active reservations"));
    }
}
