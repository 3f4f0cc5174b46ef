/*
 * Drives the Player tab against a freshly started game server. Each test begins with the seeded
 * player logged in and the player bar button tapped. The tests then check either the server's
 * stored player or the rows the current screen shows. The server is stopped after every test, so
 * no test inherits another's nickname or notepad.
 */
package com.dorrefen.bk.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** The Player tab: nickname, notepad, statistics and the global forum. */
@RunWith(RobolectricTestRunner.class)
public class ProfileControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theNicknameAndTheNotepadAreChanged() throws Exception {
        // The first edit field on this screen is the nickname. The change is checked on the
        // server's record for world 1, player 1, so it passes only once the request has reached
        // the server.
        AppDriver.typeAndSend(AppDriver.edits(app.screenView()).get(0), "Brennos");
        AppDriver.settle(() -> server.worlds.get(1).players.get(1).nick.equals("Brennos"));

        AppDriver.clickRow(app.screenView(), "Notepad");
        assertEquals(List.of("Notepad", "No text", "Edit notepad"), AppDriver.rows(app.screenView()));
        // Opening the notepad shows a header, the text (No text while empty) and an edit action,
        // in that order.
        AppDriver.clickRow(app.screenView(), "Edit notepad");
        ((EditText) app.activity.findViewById(R.id.multi_line_view_description_edit_text)).setText("Spy on Alesia");
        // Submitting returns to the notepad view, whose middle row now holds the typed text in
        // place of No text.
        app.tapTitleButton(R.drawable.button_submit);
        assertEquals(List.of("Notepad", "Spy on Alesia", "Edit notepad"), AppDriver.rows(app.screenView()));
    }

    @Test
    public void statisticsAndTheGlobalForumOpen() throws Exception {
        AppDriver.clickRow(app.screenView(), "Statistics");
        // Statistics arrive after the click, so the check waits for Position 1 before the whole
        // row list is compared.
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Position 1"));
        assertEquals(List.of("Ranking", "Points", "Position 1", "220"), AppDriver.rows(app.screenView()));

        app.activity.onBackPressed();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Global forum");
        String url = shadowOf((WebView) app.screenView()).getLastLoadedUrl();
        // The forum URL carries the player's login, percent-encoded, as the username. Only the
        // prefix is compared, so more query parameters may follow it.
        assertTrue(url, url.startsWith(server.url("/forum") + "?mobile=mobile&app=true&username=brennus%40example.org"));
    }
}
