/*
 * Against a GameServer, the seeded player starts vacation mode from the player tab, confirming a
 * dialog that reports the full vacation allowance. The messages tab then lists a system message,
 * which is opened, marked read on the server, and deleted, leaving the list empty. Server state is
 * read through MessageActions for world 1 so that each step is confirmed on the server, not only
 * on screen.
 */
package com.dorrefen.bk.ui.messages.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.messages.discussion.DiscussionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.MessageActions;

/** The vacation the player starts comes back as a system message, read and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageControllerTest {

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

    @Test
    public void theVacationsMessageIsReadAndDeleted() throws Exception {
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Start vacation");
        // 21 days and 0 hours means none of the allowance has been used yet.
        assertTrue(AppDriver.dialogTexts().get(1).startsWith("You have 21 days and 0 hours left for vacations"));
        AppDriver.confirmDialog();
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Vacation mode activated"));

        app.activity.findViewById(R.id.bar_messages_button).performClick();
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Vacation mode"));
        // The first row is the system messages heading, above the vacation message.
        assertEquals("System messages", AppDriver.rows(app.screenView()).get(0));
        AppDriver.clickRow(app.screenView(), "Vacation mode");
        // Opening the message sets its read field on the server; the wait ends once that field is
        // non-null.
        AppDriver.settle(() -> MessageActions.of(server.worlds.get(1)).systemMessages.get(0).read != null);
        // Row 2 is the message body, after the rows that come before it.
        assertTrue(AppDriver.rows(app.screenView()).get(2).startsWith("Your vacation mode starts on"));

        AppDriver.clickRow(app.screenView(), "Delete message");
        // Deleting the only message returns to the discussion list, whose first row is then the
        // empty notice.
        AppDriver.settle(() -> app.screen() instanceof DiscussionController);
        assertEquals("You do not have any messages", AppDriver.rows(app.screenView()).get(0));
        // The server no longer holds any system message.
        assertTrue(MessageActions.of(server.worlds.get(1)).systemMessages.isEmpty());
    }
}
