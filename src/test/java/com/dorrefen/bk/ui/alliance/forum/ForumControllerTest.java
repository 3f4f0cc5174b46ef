/*
 * Tests the alliance forum from a shared starting point built in setup. Setup makes the seeded
 * player a member of the first alliance and has a second player open the "Winter camp" thread. It
 * then plays and opens the forum tab until that thread is listed. The tests reply inside the
 * thread through the multi-line editor, create a new thread with the title bar's add button, and
 * check the read icon and the alliance tab's forum counter before and after opening. The
 * ForumActions object is kept so tests can check what the server stored.
 */
package com.dorrefen.bk.ui.alliance.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.common.MultiLineController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.AllianceActions;
import gameserver.ForumActions;
import gameserver.GameServer;
import gameserver.World;

/** The alliance forum: a thread opened, a reply written in it, a new thread started, a thread unread until opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ForumControllerTest {

    private GameServer server;
    private AppDriver app;
    /**
     * Server-side forum state; its threads list is in creation order, so index 0 is the setup
     * thread and index 1 a thread a test creates.
     */
    private ForumActions forum;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        World world = server.worlds.get(1);
        AllianceActions.of(world).join(world.players.get(1), world.alliances.get(1), 0);
        forum = ForumActions.of(world);
        // The thread is written by another player, so for the playing player it starts unread,
        // which the unread-icon test depends on.
        forum.createThread(world.players.get(2), "Winter camp", "Bring furs.");
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_forum_button).performClick();
        // The wait needs both the screen type and the thread's row; waiting on the screen alone
        // could let a test tap before the row exists.
        AppDriver.settle(() -> app.screen() instanceof ForumController
                && AppDriver.viewWithText(app.screenView(), "Winter camp") != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReplyShowsInTheThread() throws Exception {
        app.tapRow("Winter camp");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Bring furs."));
        assertTrue(app.screen() instanceof ForumThreadController);
        // Replying opens the shared multi-line editor rather than an inline field, so the test
        // waits for that screen before typing.
        app.tapRow(app.activity.getString(R.string.reply));
        AppDriver.settle(() -> app.screen() instanceof MultiLineController);
        ((EditText) app.screenView().findViewById(R.id.multi_line_view_message_edit_text)).setText("Furs packed.");
        // The right title button submits the editor; the app then returns to the thread screen,
        // which must list the reply.
        app.pressRightButton();
        AppDriver.settle(() -> app.screen() instanceof ForumThreadController
                && AppDriver.texts(app.screenView()).contains("Furs packed."));
        assertTrue(AppDriver.texts(app.screenView()).toString(), AppDriver.texts(app.screenView()).contains("Furs packed."));
        // Two stored messages, the opening one plus the reply, show the reply reached the server
        // and not only the screen.
        assertEquals(2, forum.threads.get(0).messages.size());
    }

    @Test
    public void aNewThreadIsListedAndOpens() throws Exception {
        app.tapTitleButton(android.R.drawable.ic_menu_add);
        AppDriver.settle(() -> app.screen() instanceof MultiLineController);
        // The editor is the same class used for replies, so its title tells the new-thread case
        // apart.
        assertEquals(app.activity.getString(R.string.new_thread), app.screen().getTitleText());
        ((EditText) app.screenView().findViewById(R.id.multi_line_view_subject_edit_text)).setText("Furs for winter");
        ((EditText) app.screenView().findViewById(R.id.multi_line_view_message_edit_text)).setText("Each castle sends ten furs.");
        app.pressRightButton();
        AppDriver.settle(() -> app.screen() instanceof ForumController
                && AppDriver.viewWithText(app.screenView(), "Furs for winter") != null);
        // The new thread is the second in creation order; its first message is a map whose
        // "content" entry must match the typed text.
        assertEquals("Each castle sends ten furs.", forum.threads.get(1).messages.get(0).get("content").toString());

        app.tapRow("Furs for winter");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Each castle sends ten furs."));
        assertTrue(app.screen() instanceof ForumThreadController);
        assertTrue(AppDriver.texts(app.screenView()).toString(), AppDriver.texts(app.screenView()).contains("Each castle sends ten furs."));
    }

    @Test
    public void aThreadAnotherMemberWroteInIsUnreadUntilOpened() throws Exception {
        assertEquals(R.drawable.message_unread, icon("Winter camp"));
        app.tapRow("Winter camp");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Bring furs."));
        app.activity.onBackPressed();
        AppDriver.settle(() -> app.screen() instanceof ForumController);
        // Opening the thread and going back must switch the row's icon from the unread to the read
        // drawable.
        assertEquals(R.drawable.message_read, icon("Winter camp"));

        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        // The alliance tab's forum row carries a counter; with the only thread read, it is
        // expected to end in " | 0 / 1".
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains(app.activity.getString(R.string.forum) + " | 0 / 1"));
    }

    /**
     * Finds the row by the thread's text and reads its left image. Robolectric's shadow gives the
     * resource id the drawable was created from, so the assertions compare R.drawable ids rather
     * than drawable objects.
     */
    private int icon(String thread) {
        return shadowOf(((ImageView) AppDriver.row(app.screenView(), thread).findViewById(R.id.left_image)).getDrawable())
                .getCreatedFromResId();
    }
}
