/*
 * Checks the ranking around a player and the player search. From Vercor's entry in the ranking,
 * tapping the points row opens a PlayerBranoVexController listing both seeded players. The search
 * title button then gives an edit field that is reused for three queries: a part of a name in
 * other case, a name no player has, and a lowercase prefix. The last hit is tapped to open a
 * PlayerProfileController.
 */
package com.dorrefen.bk.ui.profile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.ui.profile.rank.PlayerBranoVexController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.GameServer;

/** The ranking around a player, and the search for players by name. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLegacyRankingSearchListViewControllerTest {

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
    public void aPlayerIsFoundByPartOfItsNameAndANameNoneHasFindsNothing() throws Exception {
        app.playSeededPlayer();
        app.openFromRanking("2. Vercor");
        AppDriver.clickRow(app.screenView(), "100 points");
        // The condition waits for both the ranking controller and a non-empty row list, since rows
        // arrive after the screen.
        AppDriver.settle(() -> app.screen() instanceof PlayerBranoVexController && !AppDriver.rows(app.screenView()).isEmpty());
        assertEquals(List.of("1. Brennus", "220 points", "2. Vercor", "100 points"), AppDriver.rows(app.screenView()));

        // The search button swaps the list for a search field. The same EditText is retyped for
        // every query below.
        app.tapTitleButton(android.R.drawable.ic_menu_search);
        EditText search = AppDriver.edits(app.screenView()).get(0);
        AppDriver.typeAndSend(search, "VER");
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("2. Vercor"));
        // VER matching Vercor shows the search ignores case and matches part of a name. Brennus is
        // left out.
        assertEquals(List.of("2. Vercor", "100 points"), AppDriver.rows(app.screenView()));

        AppDriver.typeAndSend(search, "Ambiorix");
        // The wait is on Vercor's row disappearing, since the no-hits text is compared only
        // afterwards.
        AppDriver.settle(() -> !AppDriver.rows(app.screenView()).contains("2. Vercor"));
        assertEquals(List.of("Search no hits"), AppDriver.rows(app.screenView()));

        AppDriver.typeAndSend(search, "bren");
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("1. Brennus"));
        AppDriver.clickRow(app.screenView(), "1. Brennus");
        // Tapping a hit opens that player's profile.
        assertTrue(app.screen() instanceof PlayerProfileController);
    }
}
