/*
 * Tests the alliance's reports and newsfeed from state built in setup. Setup creates the alliance
 * Boii, has its founder invite a second player, and sets a relation toward the first alliance, so
 * both an invitation entry and a relationship entry exist. One test checks that the reports list
 * shows these entries, names the acting member, and opens a detail screen naming the invited
 * player. The other opens the newsfeed from the forum tab and turns invitations off in its
 * settings, leaving only the relationship entry.
 */
package com.dorrefen.bk.ui.alliance.report;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.forum.ForumController;
import com.dorrefen.bk.ui.alliance.newsfeed.AllianceNewsfeedController;
import com.dorrefen.bk.ui.alliance.newsfeed.settings.AllianceNewsfeedSettingsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import gameserver.AllianceActions;
import gameserver.GameServer;
import gameserver.World;

/** The alliance's reports of what its members did, a report's details, the newsfeed and its settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BriroRiaControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        World world = server.worlds.get(1);
        AllianceActions alliances = AllianceActions.of(world);
        World.Player brennus = world.players.get(1);
        alliances.create(brennus, "Boii", "");
        alliances.invite(brennus, world.players.get(2));
        // Setting a relation gives the reports and feed a second kind of entry next to the
        // invitation, so hiding one kind can be told apart.
        alliances.setRelation(brennus, world.alliances.get(1), -1);
        app.playSeededPlayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String text(int id) {
        return app.activity.getString(id);
    }

    @Test
    public void reportsListWhatTheMembersDid() throws Exception {
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(text(R.string.reports));
        // Reports load asynchronously, so the test waits until the invitations entry is shown.
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), text(R.string.invitations)) != null);
        List<String> texts = AppDriver.texts(app.screenView());
        assertTrue(texts.toString(), texts.contains(text(R.string.diplomacy_relationship)));
        // The last text must end with " - Brennus", the member who did the actions.
        assertTrue(texts.toString(), texts.get(texts.size() - 1).endsWith(" - Brennus"));

        app.tapRow(text(R.string.invitations));
        // The detail screen of the invitation must name the invited player.
        assertTrue(app.screen() instanceof BriroRiaDetailController);
        assertTrue(AppDriver.texts(app.screenView()).toString(), AppDriver.texts(app.screenView()).contains("Vercor"));
    }

    @Test
    public void theNewsfeedShowsTheKindsChosenInItsSettings() throws Exception {
        app.activity.findViewById(R.id.bar_forum_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof ForumController);
        app.tapRow(text(R.string.alliance_feed));
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), text(R.string.invitations)) != null);
        assertTrue(app.screen() instanceof AllianceNewsfeedController);

        // The right title button opens the newsfeed's settings.
        app.pressRightButton();
        assertTrue(app.screen() instanceof AllianceNewsfeedSettingsController);
        // Tapping the invitations row turns that kind off; going back reloads the feed with the
        // new choice.
        app.tapRow(text(R.string.invitations));
        app.activity.onBackPressed();
        AppDriver.settle(() -> app.screen() instanceof AllianceNewsfeedController);
        List<String> texts = AppDriver.texts(app.screenView());
        assertFalse(texts.toString(), texts.contains(text(R.string.invitations)));
        // The relationship entry must stay, so only the deselected kind disappeared.
        assertTrue(texts.toString(), texts.contains(text(R.string.diplomacy_relationship)));
    }
}
