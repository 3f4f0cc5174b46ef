/*
 * Tests another alliance's profile as seen by the seeded player Brennus. The profile is opened
 * through the alliance tab's ranking list. On it he accepts Vercor's invitation, sends and then
 * revokes an application, and approves a sharing request made by Vercor's alliance. Each step is
 * checked on the server through AllianceActions and on screen through the rows the profile offers.
 */
package com.dorrefen.bk.ui.alliance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import gameserver.AllianceActions;
import gameserver.GameServer;
import gameserver.World;

/** Another alliance's profile: an invitation accepted, an application sent and revoked, a sharing approved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceProfileControllerTest {

    private GameServer server;
    private AppDriver app;
    private World world;
    private AllianceActions alliances;
    private World.Player brennus;
    private World.Player vercor;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        world = server.worlds.get(1);
        alliances = AllianceActions.of(world);
        brennus = world.players.get(1);
        vercor = world.players.get(2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Plays, and opens the profile of the alliance at the rank through the alliance tab's ranking. */
    private void openProfile(String rankRow, int rankingRowText) throws InterruptedException {
        // rankRow is the ranked row's text. The tests pass R.string.ranking while Brennus has no
        // alliance, and R.string.rank once he has one, where Arverni moves to second.
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(rankingRowText));
        app.tapRow(rankRow);
        AppDriver.settle(() -> app.screen() instanceof AllianceProfileController);
    }

    private boolean shows(int text) {
        // True when any view on the current screen shows the string; used both to wait for a state
        // and to assert a row's absence.
        return AppDriver.viewWithText(app.screenView(), app.activity.getString(text)) != null;
    }

    @Test
    public void anInvitationIsAcceptedOnTheProfile() throws Exception {
        // Vercor's invitation to Brennus exists before the app loads, so the profile offers
        // accepting it.
        alliances.invite(vercor, brennus);
        openProfile("1. Arverni", R.string.ranking);
        assertTrue(AppDriver.texts(app.screenView()).contains("The Arverni hold the hills."));
        // While an invitation is open, the profile is expected not to offer sending an
        // application.
        assertFalse(shows(R.string.sent_application));

        app.tapRow(app.activity.getString(R.string.accept_invitation));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(() -> brennus.alliance != null);
        assertEquals("Arverni", brennus.alliance.name);
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> shows(R.string.leave_alliance));
        // The alliance tab is waited for by its leave row, which appears once Brennus is a member,
        // and is then expected to show the text "2".
        assertTrue(AppDriver.texts(app.screenView()).contains("2"));
    }

    @Test
    public void anApplicationIsSentAndRevoked() throws Exception {
        openProfile("1. Arverni", R.string.ranking);
        app.tapRow(app.activity.getString(R.string.sent_application));
        AppDriver.settle(() -> shows(R.string.revoke_application));
        // The application is stored keyed by the applicant, with the target alliance as value.
        assertEquals(vercor.alliance, alliances.applications.get(brennus));

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        // With an application pending, the alliance tab shows it and lists Arverni as a row that
        // leads back to the profile.
        assertTrue(shows(R.string.application_sent));
        app.tapRow("Arverni");
        app.tapRow(app.activity.getString(R.string.revoke_application));
        AppDriver.settle(() -> shows(R.string.sent_application));
        // Revoking removes the entry, so the lookup by Brennus returns null.
        assertNull(alliances.applications.get(brennus));
    }

    @Test
    public void aSharingAskedByAnotherAllianceIsApproved() throws Exception {
        alliances.create(brennus, "Boii", "");
        // Vercor's alliance asks Boii for a sharing; the profile then offers approving it.
        alliances.requestSharing(vercor, brennus.alliance, 1);
        openProfile("2. Arverni", R.string.rank);
        app.tapRow(app.activity.getString(R.string.approve));
        // The approval reaches the server asynchronously; the first sharing must end up accepted.
        AppDriver.settle(() -> alliances.sharings.get(0).accepted);
        assertTrue(alliances.sharings.get(0).accepted);
    }
}
