/*
 * Drives the alliance tab of the seeded player against a GameServer and checks both the screens
 * and the server's World after each action. startServer leaves every test on the alliance screen.
 * found() types a name and waits for the members row, which marks a founded alliance. An
 * invitation is sent through the ranking of another alliance. Confirmation dialogs are accepted
 * with their positive button. The h2000dp qualifier gives the tests a tall screen.
 */
package com.dorrefen.bk.ui.alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.invitation.AllianceInvitationSentAndApplicationController;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;
import gameserver.World;

/** The alliance tab; founding, renaming, invitations and applications, leaving and disbanding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceControllerTest {

    private GameServer server;
    private AppDriver app;
    private World world;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        // Player 1 of world 1 is the player the app plays; the tests read its alliance straight
        // from the server.
        world = server.worlds.get(1);
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void found(String name) throws InterruptedException {
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), name);
        // The members row exists only once the player is in an alliance, so its appearance marks
        // the founding as done.
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), app.activity.getString(R.string.members)) != null);
    }

    private String dialogText() {
        // Joins every text under the latest dialog's window with "|" so one contains check finds a
        // message wherever it sits.
        return String.join("|", AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void foundInviteAndDisband() throws Exception {
        found("Boii");
        World.Alliance boii = world.players.get(1).alliance;
        assertEquals("Boii", boii.name);

        // the ranking leads to Arverni's members, where Vercor is invited
        app.tapRow(app.activity.getString(R.string.rank));
        // Arverni is the seeded alliance ranked second, and Vercor, its first member, is the
        // player invited.
        app.tapRow("2. Arverni");
        app.tapRow(app.activity.getString(R.string.members));
        app.tapRow("1. Vercor");
        app.tapRow(app.activity.getString(R.string.invite_player));
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        // Back on the alliance menu, a text "1" must now be present for the sent invitation.
        assertTrue(AppDriver.texts(app.screenView()).contains("1"));

        app.tapRow(app.activity.getString(R.string.invitations_applications));
        assertTrue(app.screen() instanceof AllianceInvitationSentAndApplicationController);
        assertEquals(app.activity.getString(R.string.invitations), AppDriver.texts(app.screenView()).get(0));
        assertTrue(AppDriver.texts(app.screenView()).contains("Vercor"));

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.disband_alliance));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Disbanding brings back the form-a-new-alliance view, and the server then holds neither
        // the player's alliance nor the alliance itself.
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), app.activity.getString(R.string.form_a_new_alliance)) != null);
        assertNull(world.players.get(1).alliance);
        assertFalse(world.alliances.containsValue(boii));
    }

    @Test
    public void theFounderRenamesTheAlliance() throws Exception {
        found("Boii");
        app.tapRow(app.activity.getString(R.string.profile));
        AppDriver.settle(() -> app.screen() instanceof AllianceProfileController);
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "Arverni");
        // Arverni already exists, so the rename ends in an error dialog that has to be dismissed
        // before the next try.
        AppDriver.settle(() -> AppDriver.dialogTexts() != null);
        assertTrue(dialogText().contains(app.activity.getString(R.string.the_alliance_name_already_exists)));
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "Senones");
        // contentEquals compares the CharSequence that getTitleText returns, whatever its concrete
        // type.
        AppDriver.settle(() -> "Senones".contentEquals(app.screen().getTitleText()));
        assertEquals("Senones", app.screen().getTitleText().toString());
        assertEquals("Senones", world.players.get(1).alliance.name);
    }

    @Test
    public void anEmptyNameIsNotSent() throws Exception {
        // An empty name is refused in the app: the dialog is there without any settle, and no
        // createAlliance request reaches the server.
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "");
        assertTrue(dialogText().contains(app.activity.getString(R.string.please_enter_alliance_name)));
        assertFalse(server.requests.contains("world/1/AllianceAction/createAlliance"));
    }

    @Test
    public void theFounderMayNotLeave() throws Exception {
        found("Boii");
        app.tapRow(app.activity.getString(R.string.leave_alliance));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The founder's leave ends in an error dialog, and the server keeps the player in the
        // alliance.
        AppDriver.settle(() -> dialogText().contains(app.activity.getString(R.string.founder_leader_is_not_allowed_to_leave_an_alliance)));
        assertTrue(dialogText().contains(app.activity.getString(R.string.founder_leader_is_not_allowed_to_leave_an_alliance)));
        assertEquals("Boii", world.players.get(1).alliance.name);
    }
}
