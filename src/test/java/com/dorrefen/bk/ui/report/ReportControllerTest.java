/*
 * Checks the reports tab against transits placed straight into the server's world before login.
 * Each test adds moves due 60000 ms after the world's now and passes 121000 ms, so the reports
 * exist when the app first loads them. The first test reads a transport and an attack report,
 * publishes the transport and opens the battle losses. The second reads the defenders' survivors
 * and losses. The third deletes one report from its detail and two in edit mode, checking the
 * screen and the server's stored reports each time.
 */
package com.dorrefen.bk.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.messages.report.ReportBattleDetailController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import gameserver.GameServer;
import gameserver.Reports;
import gameserver.TransitActions;
import gameserver.World;

/**
 * Reports of a transport and of an attack that arrive as the world's time passes, listed,
 * shown, published, and the battle's parties shown; reports deleted from the detail and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportControllerTest {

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
    public void arrivedTransitsAreReportedShownAndPublished() throws Exception {
        World world = server.worlds.get(1);
        World.Habitat dunmore = world.habitats.get(11);
        World.Habitat alesia = world.habitats.get(21);
        TransitActions moves = TransitActions.of(world);
        // The maps are the units and the goods carried: Map.of(10001, 2) shows as Ox cart 2 and
        // Map.of(1, 100) as Wood 100 in the report below.
        moves.add(TransitActions.TRANSPORT, dunmore, alesia, Map.of(10001, 2), Map.of(1, 100), world.now() + 60000);
        moves.add(TransitActions.ATTACK, dunmore, alesia, Map.of(1, 10), Map.of(), world.now() + 60000);
        // Passing 121000 ms takes the world well past the 60000 ms arrival of both moves.
        world.passTime(121000);
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_reports_button).performClick();
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Transit"));
        assertTrue(AppDriver.rows(app.screenView()).contains("Battle"));

        AppDriver.clickRow(app.screenView(), "Transit");
        List<String> rows = AppDriver.rows(app.screenView());
        assertTrue(rows.toString(), rows.contains("A transport from Dunmore arrived at Alesia"));
        // Each count is the row right after its label, so indexOf plus one reads it.
        assertEquals("2", rows.get(rows.indexOf("Ox cart") + 1));
        assertEquals("100", rows.get(rows.indexOf("Wood") + 1));
        AppDriver.clickRow(app.screenView(), "Publish report");
        // Publishing is confirmed on the server's first stored report, not just on screen.
        AppDriver.settle(() -> Reports.of(world).get(0).published);

        app.activity.onBackPressed();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Battle");
        rows = AppDriver.rows(app.screenView());
        // The attacker section, from its header up to All defending units, has no Survivors row.
        // All 10 attackers were lost, as the losses detail below shows.
        assertFalse(rows.subList(rows.indexOf("Your attacking units"), rows.indexOf("All defending units")).contains("Survivors"));
        AppDriver.clickRow(app.screenView(), "Losses");
        AppDriver.settle(() -> app.screen() instanceof ReportBattleDetailController);
        assertEquals(List.of("Your attacking units", "Dunmore", "Losses", "10"), AppDriver.rows(app.screenView()));
    }

    @Test
    public void aBattleAtTheOwnCastleListsTheDefendersUnits() throws Exception {
        World world = server.worlds.get(1);
        // Alesia's 10 spearmen attack Dunmore, which holds 40 spearmen, 20 archers and 5 ox carts
        TransitActions.of(world).add(TransitActions.ATTACK, world.habitats.get(21), world.habitats.get(11), Map.of(1, 10),
                Map.of(), world.now() + 60000);
        world.passTime(121000);
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_reports_button).performClick();
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Battle"));
        AppDriver.clickRow(app.screenView(), "Battle");
        // rowTexts yields each table row as one string with its cells joined by " | ", as the
        // expected values show.
        List<String> rows = app.rowTexts();
        // Worked numbers: the 40 spearmen, 20 archers and 5 ox carts lose 3, 1 and 0, leaving 37,
        // 19 and 5. Each survivor and loss pair sums to the garrison.
        assertEquals(List.of("All defending units", "37 | 19 | 5 | Survivors", "3 | 1 | 0 | Losses"),
                rows.subList(rows.indexOf("All defending units"), rows.size()));
    }

    @Test
    public void reportsAreDeletedFromTheDetailAndInEditMode() throws Exception {
        World world = server.worlds.get(1);
        World.Habitat dunmore = world.habitats.get(11);
        TransitActions moves = TransitActions.of(world);
        // The spy carries Map.of(5, 6), which the report shows as Copper 6. The defense to habitat
        // 12 and the attack arrive within the same 121000 ms.
        moves.add(TransitActions.SPY, dunmore, world.habitats.get(21), Map.of(), Map.of(5, 6), world.now() + 60000);
        moves.add(TransitActions.DEFENSE, dunmore, world.habitats.get(12), Map.of(1, 2), Map.of(), world.now() + 60000);
        moves.add(TransitActions.ATTACK, dunmore, world.habitats.get(21), Map.of(1, 3), Map.of(), world.now() + 60000);
        world.passTime(121000);
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_reports_button).performClick();
        AppDriver.settle(() -> AppDriver.rows(app.screenView()).contains("Spy"));
        AppDriver.clickRow(app.screenView(), "Spy");
        List<String> rows = AppDriver.rows(app.screenView());
        assertEquals("6", rows.get(rows.indexOf("Copper") + 1));
        // Deleting from the detail needs a confirmation and then returns to the report list.
        app.tapTitleButton(android.R.drawable.ic_menu_delete);
        AppDriver.confirmDialog();
        AppDriver.settle(() -> app.screen() instanceof ReportController);
        // both arrived at once, so their order is open
        assertEquals(List.of("Alesia", "Battle", "Dunmore", "Transit"), AppDriver.rows(app.screenView()).subList(1, 5).stream().sorted().collect(Collectors.toList()));
        // The spy report is gone from the server as well as from the list.
        assertTrue(Reports.of(world).stream().noneMatch(report -> report.type == Reports.SPY_FINISHED));

        app.tapTitleButton(R.drawable.edit);
        // In edit mode, each row's right checkbox selects it. Both remaining reports are ticked.
        AppDriver.clickInRow(app.screenView(), "Transit", R.id.right_checkbox);
        AppDriver.clickInRow(app.screenView(), "Battle", R.id.right_checkbox);
        AppDriver.viewWithText(app.activity.getWindow().getDecorView(), "Delete").performClick();
        AppDriver.settle();
        // Delete in edit mode also asks for confirmation. After it, the list shows only the
        // empty-category text.
        AppDriver.confirmDialog();
        AppDriver.settle(() -> !AppDriver.rows(app.screenView()).contains("Battle"));
        assertEquals(List.of("You do not have any reports in this category"), AppDriver.rows(app.screenView()));
        // No report owned by the seeded player remains on the server.
        assertTrue(Reports.of(world).stream().noneMatch(report -> report.owner == world.players.get(1)));
    }
}
