/*
 * Exercises discussions against a GameServer with the seeded player. write opens Vercor from the
 * ranking and submits a message; openDiscussion opens it again from the messages tab. Each test
 * checks both the app's rows and the discussion recorded by MessageActions for world 1. One test
 * replies and checks order and counts; one removes Vercor and adds him back through the alliance
 * member selection; one sends only blanks and expects the server's error text with no discussion
 * stored. write must run after playSeededPlayer, and openDiscussion after write.
 */
package com.dorrefen.bk.ui.messages.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberSelectionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;
import gameserver.MessageActions;
import gameserver.World;

/** A discussion written from another player's profile, answered, and its members changed. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionControllerTest {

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

    /** From Vercor's profile: a new message with the subject and text. */
    private void write(String subject, String text) throws InterruptedException {
        app.openFromRanking("2. Vercor");
        AppDriver.clickRow(app.screenView(), "Send message");
        ((EditText) app.activity.findViewById(R.id.multi_line_view_subject_edit_text)).setText(subject);
        ((EditText) app.activity.findViewById(R.id.multi_line_view_message_edit_text)).setText(text);
        app.tapTitleButton(R.drawable.button_submit);
        // The wait ends when no dialog is shown or a dialog has more than one text, so write
        // returns both after a normal send and when the server's refusal is shown.
        AppDriver.settle(() -> AppDriver.dialogTexts() == null || AppDriver.dialogTexts().size() > 1);
    }

    private void openDiscussion(String subject) throws InterruptedException {
        app.activity.findViewById(R.id.bar_messages_button).performClick();
        // The list may fill only after the tab opens, so the subject is awaited before it is
        // clicked.
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains(subject));
        AppDriver.clickRow(app.screenView(), subject);
        AppDriver.settle(() -> app.screen() instanceof DiscussionEntryController);
    }

    @Test
    public void aNewDiscussionIsAnsweredInTheMessagesTab() throws Exception {
        app.playSeededPlayer();
        write("Hills", "Shall we meet at Alesia?");
        openDiscussion("Hills");

        AppDriver.clickRow(app.screenView(), "Reply");
        ((EditText) app.activity.findViewById(R.id.multi_line_view_message_edit_text)).setText("At dawn.");
        app.tapTitleButton(R.drawable.button_submit);
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("At dawn."));

        List<String> rows = AppDriver.rows(app.screenView());
        // The first message must sit above the reply; the whole row list serves as the failure
        // message.
        assertTrue(rows.toString(), rows.indexOf("Shall we meet at Alesia?") < rows.indexOf("At dawn."));
        // Takes the first stored discussion, since each test writes only one.
        MessageActions.Discussion discussion = MessageActions.of(server.worlds.get(1)).discussions.values().iterator().next();
        assertEquals("Hills", discussion.title);
        assertEquals(2, discussion.entries.size());
        // Two entries, the message and the reply, and two members, Brennus and Vercor.
        assertEquals(2, discussion.members.size());
    }

    @Test
    public void aRemovedParticipantIsAddedBackFromTheAlliance() throws Exception {
        World world = server.worlds.get(1);
        world.players.get(1).alliance = world.alliances.get(1);
        world.players.get(1).alliancePermission = 8; // may write to the alliance's members
        app.playSeededPlayer();
        write("Hills", "Shall we meet at Alesia?");
        openDiscussion("Hills");

        AppDriver.clickRow(app.screenView(), "Participants");
        app.tapTitleButton(R.drawable.edit);
        // In edit mode, ticks the check box in Vercor's row; Delete is then looked up in the whole
        // window, not the screen view, and it asks for confirmation.
        AppDriver.clickInRow(app.screenView(), "2. Vercor", R.id.right_checkbox);
        AppDriver.viewWithText(app.activity.getWindow().getDecorView(), "Delete").performClick();
        AppDriver.settle();
        AppDriver.confirmDialog();
        app.activity.onBackPressed();
        // Once back in the discussion, it must show that Brennus is the only member left, together
        // with the removal notice.
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("You are the only remaining member of this discussion"));
        assertTrue(AppDriver.rows(app.screenView()).contains("Vercor has been removed from the list of participants by Brennus"));

        // The add button leads to the alliance member selection, which is why this test puts
        // Brennus in an alliance first.
        app.tapTitleButton(R.drawable.add_member_discussion);
        AppDriver.settle(() -> app.screen() instanceof AllianceMemberSelectionController);
        AppDriver.clickInRow(app.screenView(), "Vercor", R.id.right_checkbox);
        app.tapTitleButton(R.drawable.button_submit);
        // Reply showing again means the discussion screen is back after the member was added.
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Reply"));

        assertTrue(AppDriver.rows(app.screenView()).contains("Vercor has been added to the list of participants by Brennus"));
        // The server's discussion has two members again.
        assertEquals(2, MessageActions.of(world).discussions.values().iterator().next().members.size());
    }

    @Test
    public void aMessageOfBlanksIsRefusedWithTheServersReason() throws Exception {
        app.playSeededPlayer();
        // The subject is set, but the text is only spaces.
        write("Hills", "   ");

        assertEquals("Content or subject are not defined", AppDriver.dialogTexts().get(1));
        // Nothing is stored when the server refuses the message.
        assertTrue(MessageActions.of(server.worlds.get(1)).discussions.isEmpty());
    }
}
