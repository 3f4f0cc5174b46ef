/*
 * Logs in the seeded player through AppDriver against a fresh GameServer. It then checks the
 * quests both in the event list, reached through the player bar, and in the quest dialog shown at
 * login. On the server side, acknowledging shows up as a recorded
 * world/1/TrackableEventAction/batch request and a change of gold. The tests therefore assert on
 * server.requests and the world's players, as well as on the rows and dialog texts the app shows.
 */
package com.dorrefen.bk.ui.profile.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.TrackableEventDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** The quests in the event list, the event dialog, and acknowledging a quest's reward. */
@RunWith(RobolectricTestRunner.class)
public class EventListControllerTest {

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

    /** Opens the quest's dialog from the list and taps its accept button. */
    private void accept(String quest) throws Exception {
        // Takes the newest dialog as the quest's, so no other dialog may open after the row's
        // click.
        AppDriver.clickRow(app.screenView(), quest);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TrackableEventDialog);
        AppDriver.viewWithText(dialog.getWindow().getDecorView(), "Accept").performClick();
        AppDriver.settle();
        // Accept closes the dialog whether or not the quest is done; the caller checks whether
        // anything was sent.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFinishedQuestIsAcknowledgedForItsReward() throws Exception {
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), app.activity.getString(R.string.event_list1));
        assertTrue(app.screen() instanceof EventListController);
        List<String> quests = AppDriver.rows(app.screenView());
        // The seeded player holds two castles and 220 points. The first quest therefore shows 2/2
        // and is done, while the second shows 220/500 and is not.
        assertTrue(quests.toString(), quests.containsAll(List.of("Quest", "Rule two castles", "2/2 castles",
                "Grow to 500 points", "220/500 points")));

        // a quest not yet done is not acknowledged
        accept("Grow to 500 points");
        // The server logs request paths with /wa/ dropped, which is why the batch path is written
        // this way.
        assertFalse(server.requests.contains("world/1/TrackableEventAction/batch"));

        accept("Rule two castles");
        BkContext context = (BkContext) RuntimeEnvironment.getApplication();
        // Waits on the client's session gold rather than a fixed settle, so the assertion runs
        // only after the answer reached the session; the value matches the server's gold checked
        // next.
        AppDriver.settle(() -> context.session.player.getGold() == 220);
        assertEquals(220, server.worlds.get(1).players.get(1).gold);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350)); // the list is refreshed after 350 ms
        AppDriver.settle();
        quests = AppDriver.rows(app.screenView());
        assertFalse(quests.toString(), quests.contains("Rule two castles"));
        assertTrue(quests.contains("Grow to 500 points"));
    }

    @Test
    public void continueOnAQuestNotDoneClosesItForTheSession() throws Exception {
        World.Player brennus = server.worlds.get(1).players.get(1);
        brennus.habitats.remove(1).owner = null; // one castle: "Rule two castles" is not done
        app.playSeededPlayer();
        // With a quest not done, a quest dialog opens on its own after login. The wait ends once
        // dialog texts exist, because dialogTexts can be null.
        AppDriver.settle(() -> AppDriver.dialogTexts() != null);
        Dialog quest = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().containsAll(List.of("Quest", "Rule two castles", "Continue")));

        AppDriver.viewWithText(quest.getWindow().getDecorView(), app.activity.getString(R.string._continue)).performClick();
        AppDriver.settle();
        assertFalse(quest.isShowing());
        // the next quest not done comes up in its place
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains("Grow to 500 points"));

        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), app.activity.getString(R.string.event_list1));
        List<String> quests = AppDriver.rows(app.screenView());
        // Continue does not acknowledge the quest: it stays in the list with its 1/2 progress, and
        // no batch request was sent.
        assertTrue(quests.toString(), quests.containsAll(List.of("Rule two castles", "1/2 castles")));
        // String.valueOf keeps this check from failing when dialogTexts is null. The quest must
        // not reopen for the rest of the session.
        assertFalse(String.valueOf(AppDriver.dialogTexts()).contains("Rule two castles"));
        assertFalse(server.requests.contains("world/1/TrackableEventAction/batch"));
    }

    @Test
    public void theServersButtonsAreShownOnceHoweverOftenTheQuestIsOpened() throws Exception {
        World world = server.worlds.get(1);
        world.players.get(1).habitats.remove(1).owner = null; // one castle: "Rule two castles" is not done
        NSDictionary button = new NSDictionary();
        button.put("textLocKey", "event_title");
        button.put("iconKey", "event_button_red_star");
        // The button goes into the quest's definition before the player logs in, so the client
        // receives it with the quest.
        NSDictionary clientInfo = (NSDictionary) server.events.of(world, world.players.get(1)).get("1-questCastles").definition.get("clientInfo");
        clientInfo.put("buttonList", new NSArray(button));
        app.playSeededPlayer();
        AppDriver.settle(() -> AppDriver.dialogTexts() != null);
        Dialog quest = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.dialogTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of("Rule two castles", "Event", "Continue")));
        // closed without an answer, the quest comes up again with the same buttons
        quest.cancel();
        // Waits until a new dialog replaces the cancelled one. Comparing the whole text list then
        // catches the button's text appearing twice.
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != quest);
        assertEquals(texts, AppDriver.dialogTexts());
    }
}
