/*
 * Prepares world 1 on the GameServer before the app starts, then checks the counts shown in the
 * alliance menu rows. Seeded player 1 joins Vercor's alliance. Vercor then opens two forum threads
 * and accepts help, a one-hour building order is queued in habitat 21, and Vercor posts a clash
 * there. The app logs in only after all of this, so the counts must come from its first load of
 * the alliance screen.
 */
package com.dorrefen.bk.ui.alliance;

import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import gameserver.AllianceActions;
import gameserver.ClashActions;
import gameserver.ForumActions;
import gameserver.GameServer;
import gameserver.HelpActions;
import gameserver.World;

/** The alliance menu counts the forum's unread threads and threads, the open help requests and the coming clashes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceMenuCountsTest {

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
    public void theMenuCountsThreadsHelpRequestsAndClashes() throws Exception {
        World world = server.worlds.get(1);
        World.Player vercor = world.players.get(2);
        AllianceActions.of(world).join(world.players.get(1), vercor.alliance, 0);
        ForumActions.of(world).createThread(vercor, "Winter camp", "Bring furs.");
        ForumActions.of(world).createThread(vercor, "Spring raid", "Sharpen swords.");
        HelpActions.of(world).accept(vercor, true);
        // The empty callback leaves the world unchanged when the one-hour order ends.
        world.queue("building", world.habitats.get(21), 102, 1, 3600, () -> { });
        ClashActions.of(world).post(vercor, "AllianceClashBattle", world.habitats.get(21), null);

        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        List<String> rows = app.rowTexts();
        // Each row text joins a label and its count with " | "; the forum shows unread over total,
        // 2 / 2, because player 1 has read neither of Vercor's threads.
        assertTrue(rows.toString(), rows.contains(app.activity.getString(R.string.forum) + " | 2 / 2"));
        assertTrue(rows.toString(), rows.contains(app.activity.getString(R.string.alliance_help) + " | 1"));
        assertTrue(rows.toString(), rows.contains(app.activity.getString(R.string.clashes) + " | 1"));
    }
}
