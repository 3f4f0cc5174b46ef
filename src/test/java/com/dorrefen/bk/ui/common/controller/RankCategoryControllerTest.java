/*
 * Checks the player and alliance rankings built from the game server's world. The player ranking
 * leads from the player bar through a category list to a ranked list, and from there to a profile.
 * The alliance test first puts player 1 into alliance 1. It then reads the alliance's rank and
 * switches the ranking between total points and member average. The second view is checked both by
 * the request the server logged and by the new row texts.
 */
package com.dorrefen.bk.ui.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.rank.AllianceBranoVexController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;
import gameserver.World;

/** Rankings computed from the world's players and alliances. */
@RunWith(RobolectricTestRunner.class)
public class RankCategoryControllerTest {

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
    public void thePlayerRankingLeadsToAProfile() throws Exception {
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Player rankings");
        // The category rows load asynchronously, so the test waits for the position row before
        // comparing the whole list.
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Position 1"));
        // The rows alternate between a label and its value: player 1 holds position 1 with 220
        // points.
        assertEquals(List.of("Ranking", "Points", "Position 1", "220"), AppDriver.rows(app.screenView()));

        AppDriver.clickRow(app.screenView(), "Points");
        // The test waits for the rank screen and for exactly four rows, which are two players with
        // a name row and a points row each.
        AppDriver.settle(() -> app.screen() instanceof RankController && AppDriver.rows(app.screenView()).size() == 4);
        assertEquals(List.of("1. Brennus", "220 points", "2. Vercor", "100 points"), AppDriver.rows(app.screenView()));
        AppDriver.clickRow(app.screenView(), "2. Vercor");
        assertTrue(app.screen() instanceof PlayerProfileController);
    }

    @Test
    public void theAllianceRankingIsByPointsOrByTheMembersAverage() throws Exception {
        World world = server.worlds.get(1);
        // The alliance is set on the server before the session starts, so the client loads player
        // 1 as a member.
        world.players.get(1).alliance = world.alliances.get(1);
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle();
        // The value row comes directly after its "Rank" label, so indexOf + 1 reads the alliance's
        // position.
        assertEquals("1", AppDriver.rows(app.screenView()).get(AppDriver.rows(app.screenView()).indexOf("Rank") + 1));
        AppDriver.clickRow(app.screenView(), "Rank");
        AppDriver.settle(() -> app.screen() instanceof AllianceBranoVexController && !AppDriver.rows(app.screenView()).isEmpty());
        // 320 is Brennus's 220 plus Vercor's 100, and 320 / 2 = 160 is the average.
        assertEquals(List.of("1. Arverni", "320 points (160 average)"), AppDriver.rows(app.screenView()));

        AppDriver.viewWithText(app.screenView(), "Average points").performClick();
        // The view switch must first reach the server as the average-ranking request. The second
        // settle then lets the rows redraw.
        AppDriver.settle(() -> server.requests.contains("world/1/AllianceAction/showRankingByAverage"));
        AppDriver.settle();
        // The same two numbers now appear in the other order, with the average first.
        assertEquals(List.of("1. Arverni", "160 average (320 points)"), AppDriver.rows(app.screenView()));
    }
}
