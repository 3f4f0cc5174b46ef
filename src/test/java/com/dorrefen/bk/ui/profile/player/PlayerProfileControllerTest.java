/*
 * Checks player profiles opened from the ranking with the seeded player logged in. One test reads
 * another player's profile, whose fourth row is Send message and whose last eight rows give the
 * name, points, rank, alliance and the castle list. The other reads the seeded player's own
 * castles and flips their sort order by tapping the triangle row.
 */
package com.dorrefen.bk.ui.profile.player;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** A player's profile with its castles, in the order chosen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        app.playSeededPlayer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anotherPlayersProfileShowsItsAllianceAndCastles() throws Exception {
        app.openFromRanking("2. Vercor");
        List<String> rows = AppDriver.rows(app.screenView());
        // subList(3, 4) is the single row at index 3, the Send message action.
        assertEquals(List.of("Send message"), rows.subList(3, 4));
        // The last eight rows are the name, points, rank and alliance, then the Castles header,
        // its count of 1, and the one castle with its 100 points.
        assertEquals(List.of("Vercor", "100 points", "2", "Arverni", "Castles", "1", "Alesia", "100 points"),
                rows.subList(rows.size() - 8, rows.size()));
    }

    @Test
    public void theCastlesAreSortedByPointsEitherWay() throws Exception {
        app.openFromRanking("1. Brennus");
        List<String> rows = AppDriver.rows(app.screenView());
        // Castles start in descending points, 130 before 90, under a down triangle. Tapping the
        // triangle reverses both the order and the arrow.
        assertEquals(List.of("Points", "\u25BC", "Dunmore", "130 points", "Carn", "90 points"), rows.subList(rows.size() - 6, rows.size()));

        AppDriver.clickRow(app.screenView(), "\u25BC");
        rows = AppDriver.rows(app.screenView());
        assertEquals(List.of("Points", "\u25B2", "Carn", "90 points", "Dunmore", "130 points"), rows.subList(rows.size() - 6, rows.size()));
    }
}
