/*
 * Drives the alliance chat end to end under Robolectric against an in-process game server that
 * also runs a chat server. The test puts two seeded players in one alliance on the server, opens
 * the chat through the alliance tab, and waits until the first player is in the room. It then
 * checks that a message typed in the app and one posted server-side by the other member both show
 * on screen with their authors' names. Each test starts its own server in setup and stops it in
 * teardown, so no world or room state carries over.
 */
package com.dorrefen.bk.ui.alliance.chat;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.service.chat.IChatListener;
import com.dorrefen.bk.ui.alliance.AllianceController;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.AllianceActions;
import gameserver.ChatServer;
import gameserver.GameServer;
import gameserver.World;

/** The alliance chat on the stand-in's XMPP server: a message sent, and one another member writes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceChatControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        // the XMPP handshakes (TLS, login, room) get more time than the library's default on a busy machine
        SmackConfiguration.setDefaultPacketReplyTimeout(30000);
        // A fresh server per test, which stopServer must stop again; AppDriver is bound to this
        // instance, so it is created after the server.
        server = GameServer.start();
        app = new AppDriver(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void messagesOfBothMembersShowInTheRoom() throws Exception {
        World world = server.worlds.get(1);
        World.Player brennus = world.players.get(1);
        World.Player vercor = world.players.get(2);
        AllianceActions alliances = AllianceActions.of(world);
        // The alliance and the second member exist before the app starts playing, so the alliance
        // tab already offers the chat row when it is opened.
        alliances.create(brennus, "Boii", "");
        alliances.join(vercor, brennus.alliance, 0);
        ChatServer chat = ChatServer.of(server);

        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.chat));
        assertTrue(app.screen() instanceof AllianceChatController);
        // Up to 12 attempts. Each one waits until the player is in the room or the ChatManager
        // reports STOPPED, and on STOPPED it backs out and reopens the chat. The loop ends as soon
        // as inRoom is true. If all attempts pass without entry, the assertion below fails.
        for (int i = 0; i < 12 && !chat.inRoom(brennus); i++) {
            AppDriver.settle(() -> chat.inRoom(brennus) || ChatManager.getInstance().getState() == IChatListener.State.STOPPED);
            if (ChatManager.getInstance().getState() == IChatListener.State.STOPPED) {
                // the screen shows that the connection failed (a handshake timed out on a busy
                // machine): as a player does, leave the chat and open it again, which connects anew
                app.activity.onBackPressed();
                AppDriver.settle();
                app.tapRow(app.activity.getString(R.string.chat));
            }
        }
        // The failure message carries the ChatManager's state, so a run that never entered the
        // room shows whether the connection stopped or was still pending.
        assertTrue("chat " + ChatManager.getInstance().getState(), chat.inRoom(brennus));

        ((EditText) app.screenView().findViewById(R.id.chat_edit_text)).setText("Hail, Boii");
        app.screenView().findViewById(R.id.chat_button_submit).performClick();
        // Waiting for the own message to appear before the server-side post ensures the submit was
        // handled first. A later check that misses the first text therefore points at the send
        // path, not at timing.
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Hail, Boii"));
        chat.post(vercor, "Hold the ford");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Hold the ford"));
        String shown = AppDriver.texts(app.screenView()).toString();
        assertTrue(shown, shown.contains("Hail, Boii") && shown.contains("Hold the ford"));
        // Both names must appear, so each message is shown attributed to its sender rather than as
        // bare text.
        assertTrue(shown, shown.contains("Brennus") && shown.contains("Vercor"));
    }
}
