/*
 * Recruits spearmen in Dunmore's drill ground and pays gold to speed up and finish the order. It
 * then opens unit details and disbands one spearman, checking the server's resources, units and
 * gold after each request. The "+" taps change the amount before the center button sends
 * buildUnit.
 */
package com.dorrefen.bk.ui.castle.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.castle.unit.UnitDetailController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.World;

/** Recruiting units, their order sped up and finished; disbanding units; a unit's details. */
@RunWith(RobolectricTestRunner.class)
public class RecruitControllerTest {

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
    public void recruitFinishAndDisband() throws Exception {
        World.Habitat dunmore = server.worlds.get(1).habitats.get(11);
        app.showCastle("Dunmore");
        app.tapRow("Drill ground");
        app.tapButton("Spearman");
        assertTrue(app.screen() instanceof RecruitController);
        app.tapInRow("+", R.id.right_button_bottom);
        app.tapInRow("+", R.id.right_button_bottom);
        // After two "+" taps the cost row shows 54 | 18 | 3 | 3 | 00:03:00.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.contains("Cost") && row.contains("54 | 18 | 3 | 3 | 00:03:00")));
        // The center button of the same row sends the order.
        app.tapInRow("+", R.id.center_button);
        app.answered("buildUnit");
        // The order leaves Dunmore's resource 1 at 546.
        assertEquals(546, dunmore.amount(1));

        app.tapButton("Spearman | 00:0");
        app.confirm("speedupBuildUnit");
        app.tapButton("Spearman | 00:0");
        app.confirm("finishBuildUnit");
        // Finishing brings Dunmore to 43 spearmen; speeding up and finishing cost 3 gold each:
        // 194.
        assertEquals(43, (int) dunmore.units.get(1));
        assertEquals(200 - 3 - 3, server.worlds.get(1).players.get(1).gold);

        app.activity.onBackPressed();
        app.tapRow("43 Spearman");
        assertEquals(UnitDetailController.class, app.screen().getClass());
        app.activity.onBackPressed();
        // an archer crosses a field in 500 seconds
        app.tapRow("20 Archer");
        // 500 seconds per field is 8.33 minutes, shown as 8.3.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.contains("8.3 minutes per field")));
        app.activity.onBackPressed();

        app.tapRow("Disband units");
        // One tap marks one spearman, so disbanding takes 43 to 42.
        app.tapInRow("Spearman", R.id.right_button);
        app.tapRow("Disband units");
        app.answered("dismissUnits");
        assertEquals(42, (int) dunmore.units.get(1));
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.contains("42 Spearman")));
    }
}
