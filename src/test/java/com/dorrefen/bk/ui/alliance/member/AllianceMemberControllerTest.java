/*
 * Tests the alliance members screens, where a player's alliance "Boii" already exists before each
 * test. One test moves Vercor from applicant to member, gives him a permission by ticking a check
 * box, and dismisses him, checking the server-side player each time. The other sends a mass mail
 * to a ticked member and looks for the resulting discussion in the app's local database. Small
 * helpers open the alliance tab, tick the check box in a list row found by its text, and confirm
 * the latest alert dialog.
 */
package com.dorrefen.bk.ui.alliance.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;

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

/** The members; an applicant accepted, a permission given, a member dismissed, a mass mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceMemberControllerTest {

    private GameServer server;
    private AppDriver app;
    /**
     * Server-side alliance actions and the two players, set in setup so the tests can both arrange
     * state and assert on it.
     */
    private AllianceActions alliances;
    private World.Player brennus;
    private World.Player vercor;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        World world = server.worlds.get(1);
        alliances = AllianceActions.of(world);
        brennus = world.players.get(1);
        vercor = world.players.get(2);
        // Brennus founds the alliance that Vercor applies to or joins in the tests.
        alliances.create(brennus, "Boii", "");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void openAllianceTab() throws InterruptedException {
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
    }

    private String text(int id) {
        return app.activity.getString(id);
    }

    /** Ticks the check box of the row that shows the text. */
    private void tick(String rowText) {
        // The text view sits somewhere inside a list row. Climbing until the parent is the
        // ListView yields the row itself, which is then searched for its check box.
        View row = AppDriver.viewWithText(app.screenView(), rowText);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        checkBox(row).performClick();
    }

    /**
     * Depth-first search that returns the view itself if it is a BkCheckBox, otherwise the first
     * one among its descendants, or null. A view that is not a ViewGroup ends the loop at once.
     */
    private static View checkBox(View view) {
        if (view instanceof BkCheckBox) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    @Test
    public void anApplicantIsAcceptedGivenAPermissionAndDismissed() throws Exception {
        // Vercor is first left without an alliance so he can apply to Boii; the wait below shows
        // the acceptance moved him into Brennus's alliance.
        alliances.disband(vercor, 1);
        alliances.apply(vercor, brennus.alliance);
        openAllianceTab();
        app.tapRow(text(R.string.invitations_applications));
        app.tapRow("Vercor");
        app.tapRow(text(R.string.accept_application));
        AppDriver.settle(() -> vercor.alliance == brennus.alliance);

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(text(R.string.members));
        assertTrue(app.screen() instanceof AllianceMemberController);
        // Member rows carry a rank prefix; Vercor is the second member.
        app.tapRow("2. Vercor");
        app.tapRow(text(R.string.change_permission));
        tick(text(R.string.mass_mail));
        app.pressRightButton();
        // Ticking only the mass-mail box and saving is expected to leave the server-side
        // permission at exactly 8, checked once it arrives.
        AppDriver.settle(() -> vercor.alliancePermission == 8);
        assertEquals(8, vercor.alliancePermission);

        // Going back from the permission screen returns to Vercor's member screen, which offers
        // dismissal.
        app.activity.onBackPressed();
        AppDriver.settle();
        app.tapRow(text(R.string.dismiss_member));
        confirm();
        // Dismissal takes effect on the server asynchronously; a dismissed member has no alliance.
        AppDriver.settle(() -> vercor.alliance == null);
        assertNull(vercor.alliance);
    }

    @Test
    public void aMassMailStartsADiscussionWithTheChosenMembers() throws Exception {
        alliances.join(vercor, brennus.alliance, 0);
        openAllianceTab();
        app.tapRow(text(R.string.members));
        app.tapRow(text(R.string.send_mass_mail));
        // The ticked member is the recipient of the mass mail.
        tick("Vercor");
        app.tapRow(text(R.string.write_message));
        AppDriver.settle(() -> app.screen() instanceof MultiLineController);
        ((EditText) app.screenView().findViewById(R.id.multi_line_view_subject_edit_text)).setText("Muster");
        ((EditText) app.screenView().findViewById(R.id.multi_line_view_message_edit_text)).setText("At dawn");
        app.pressRightButton();
        // The editor closes once the mail is sent, so the test waits for that before reading the
        // database.
        AppDriver.settle(() -> !(app.screen() instanceof MultiLineController));
        Discussion discussion = null;
        // Scans the session's stored discussions for the title "Muster", keeping the last match.
        // Finding one shows the mass mail produced a local discussion.
        for (Object o : app.activity.getBkContext().session.database.getDiscussions()) {
            discussion = "Muster".equals(((Discussion) o).getTitle()) ? (Discussion) o : discussion;
        }
        assertTrue(discussion != null);
    }
}
