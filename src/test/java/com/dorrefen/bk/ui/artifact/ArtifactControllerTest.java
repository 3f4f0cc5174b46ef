/*
 * Drives the app against an in-process game server: the seeded player's first artifact is put into
 * slot cell_1_1, its bonus and detail rows are checked, and then the slot is cleared. Each test
 * starts its own server and AppDriver before it runs and stops the server after it. Every click
 * that reaches the server is followed by a settle before any rows are read.
 */
package com.dorrefen.bk.ui.artifact;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import gameserver.ArtifactActions;
import gameserver.GameServer;

/** An artifact placed on the artifact base, looked at, and taken off again. */
@RunWith(RobolectricTestRunner.class)
public class ArtifactControllerTest {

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
    public void anArtifactIsPlacedAndRemoved() throws Exception {
        // Taken before the app starts, so the test can watch the server's own artifact: its
        // position is 1 once placed and 0 once the slot is cleared.
        ArtifactActions.Artifact sword = ArtifactActions.of(server.worlds.get(1).players.get(1)).get(0);
        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Artifacts");
        app.activity.findViewById(R.id.cell_1_1).performClick();
        AppDriver.settle();
        List<String> rows = AppDriver.rows(app.screenView());
        // Before anything is placed, the first two rows show the selected slot as empty.
        assertEquals(List.of("Selected artifact", "Empty slot"), rows.subList(0, 2));

        AppDriver.clickInRow(app.screenView(), "Common sword of mars", R.id.right_image_button);
        // The settle condition is on the server's artifact, not the screen, so the rows below are
        // read only after the server has recorded the placement.
        AppDriver.settle(() -> sword.position == 1);
        rows = AppDriver.rows(app.screenView());
        assertEquals(List.of("Bonus", "2 %", "Active artifacts", "Common sword of mars"), rows.subList(0, 4));

        app.activity.findViewById(R.id.cell_1_1).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Common sword of mars");
        assertEquals("5 % Attack stronger", AppDriver.rows(app.screenView()).get(4));
        // Leaves the artifact's details for the slot screen, which is where the clear row is
        // offered.
        app.activity.onBackPressed();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Clear artifact base slot");
        // The same server-side condition, now waiting for position 0.
        AppDriver.settle(() -> sword.position == 0);
        // With the slot empty, the screen shows only the hint row.
        assertEquals(List.of("Place artifacts in the slots of the artifact base to get their bonus."), AppDriver.rows(app.screenView()));
    }
}
