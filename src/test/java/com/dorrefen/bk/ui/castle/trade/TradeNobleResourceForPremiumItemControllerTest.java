/*
 * Uses Dunmore's market for three trades, each checked against the server's world. Wood is
 * bartered for clay with an ox cart, silver is bought for gold up to the transport capacity, and
 * the storages are refilled. The refill is a two-step request: the server quotes a price first,
 * and a confirm pays it.
 */
package com.dorrefen.bk.ui.castle.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;
import gameserver.World;

/** The market: exchange at its rates, silver bought for gold, storages restocked for gold. */
@RunWith(RobolectricTestRunner.class)
public class TradeNobleResourceForPremiumItemControllerTest {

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
    public void exchangeBuySilverAndRestock() throws Exception {
        World world = server.worlds.get(1);
        World.Habitat dunmore = world.habitats.get(11);
        app.showCastle("Dunmore");
        app.tapRow("Market");
        // Wood's row shows two 1 : 1 rates.
        assertTrue(app.rowTexts().toString(), app.rowTexts().contains("Wood | 1 : 1 | 1 : 1"));

        // two clay for two wood, carried by an ox cart
        app.tapRow("Wood | 1 : 1");
        app.tapInRow("Ox cart", R.id.right_button);
        // Two taps on the rate row set two units at 1 : 1.
        app.tapInRow("1 Clay : 1 Wood", R.id.right_button);
        app.tapInRow("1 Clay : 1 Wood", R.id.right_button);
        app.tapRow("Barter Wood");
        app.answered("tradeResources");
        // Resource 1 rises to 602 and resource 2 falls to 598, a change of two each way.
        assertEquals(602, dunmore.amount(1));
        assertEquals(598, dunmore.amount(2));
        app.activity.onBackPressed();

        // the world's trade bonus of 3 lets one purchase fill up to three gold's worth
        app.tapRow("Silver");
        assertTrue(app.screen() instanceof TradeNobleResourceForPremiumItemController);
        app.tapButton("Transport capacity");
        // Before this row is tapped, the transport capacity button sets the amount.
        app.tapRow("Barter Silver");
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains(
                "Do you like to trade 3 gold coins for 150 silver you have 200 gold coins"));
        app.confirm("buyNobleMetal");
        // Silver (resource 6) stands at 170 afterwards, so 20 were there before.
        assertEquals(170, dunmore.amount(6));
        // 200 − 3 = 197.
        assertEquals(197, world.players.get(1).gold);
        app.activity.onBackPressed();

        // the price of filling wood, clay and ore comes from the server before it is paid
        app.tapRow("Fill resource stock");
        // The first request only fetches the price; the confirm after it sends the same action
        // again and pays.
        app.answered("restockResourceStorage");
        app.confirm("restockResourceStorage");
        assertEquals(1000, dunmore.amount(3));
        // The refill costs 12 gold: 197 − 12 = 185.
        assertEquals(197 - 12, world.players.get(1).gold);
        // The refill row then shows a wait of just under an hour.
        assertTrue(app.rowTexts().toString(), app.rowTexts().stream().anyMatch(row -> row.startsWith("Fill resource stock | 00:59:")));
    }
}
