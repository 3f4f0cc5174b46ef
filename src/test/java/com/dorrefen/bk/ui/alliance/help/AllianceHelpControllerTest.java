/*
 * Tests alliance help for members who take part and have an order running. The helper
 * openNeedyVercor prepares that state on the server: the seeded player joins Vercor's alliance,
 * Vercor takes part, and an order is queued at Alesia. It then walks the app to Vercor's help
 * screen and returns the order so tests can compare its end time. Free help must shorten the order
 * and show a confirmation. Paid help must show its price before any gold is spent. A third test
 * advances the main looper to reach the periodic update that asks the player to take part.
 */
package com.dorrefen.bk.ui.alliance.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.help.player.AllianceHelpPlayerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import gameserver.AllianceActions;
import gameserver.GameServer;
import gameserver.HelpActions;
import gameserver.World;

/** Alliance help: a member who takes part and has an order running is helped for free, or for gold once asked; a member is asked to take part. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceHelpControllerTest {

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

    /** Vercor takes part with an order running at Alesia; Brennus joins and opens Vercor's help screen. */
    private World.Order openNeedyVercor(int button) throws Exception {
        World world = server.worlds.get(1);
        World.Player vercor = world.players.get(2);
        // Joining after Vercor's alliance exists puts both players in one alliance, which the help
        // list needs to show Vercor.
        AllianceActions.of(world).join(world.players.get(1), vercor.alliance, 0);
        HelpActions.of(world).accept(vercor, true);
        // The returned order is what the tests watch: its end is read before helping and must be
        // earlier afterwards. The callback does nothing.
        World.Order order = world.queue("building", world.habitats.get(21), 102, 1, 3600, () -> { });

        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.alliance_help));
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), "Vercor") != null);
        app.tapRow("Vercor");
        // The caller names the button it will tap, so the helper returns only once that button is
        // on screen and the tap cannot miss.
        AppDriver.settle(() -> app.screen() instanceof AllianceHelpPlayerController
                && AppDriver.viewWithText(app.screenView(), app.activity.getString(button)) != null);
        return order;
    }

    @Test
    public void aNeedyMemberIsHelpedForFree() throws Exception {
        World.Order order = openNeedyVercor(R.string.alliance_help_free_button);
        // Captured before the tap, since help moves the same order's end earlier.
        long end = order.end;
        app.tapRow(app.activity.getString(R.string.alliance_help_free_button));
        String helped = app.activity.getString(R.string.alliance_help_info2, "Vercor");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains(helped));
        assertTrue(AppDriver.texts(app.screenView()).toString(), AppDriver.texts(app.screenView()).contains(helped));
        assertTrue(order.end < end);
    }

    @Test
    public void paidHelpAsksItsPriceBeforeSpendingIt() throws Exception {
        World.Order order = openNeedyVercor(R.string.alliance_help_premium_button);
        long end = order.end;
        World.Player brennus = server.worlds.get(1).players.get(1);
        // The balance before the tap is the reference for both the no-spend check and the price
        // actually paid.
        int gold = brennus.gold;
        app.tapRow(app.activity.getString(R.string.alliance_help_premium_button));
        AppDriver.settle(() -> AppDriver.dialogTexts() != null);
        List<String> asked = AppDriver.dialogTexts();
        // While the dialog is open the balance must be unchanged, so the price is only asked and
        // not yet charged.
        assertEquals(gold, brennus.gold);

        // Confirming the dialog performs the paid help; the gold spent is only known from this
        // point.
        app.confirm("AllianceAction/helpMember");
        int paid = gold - brennus.gold;
        assertTrue(paid > 0);
        assertTrue(order.end < end);
        String goldName = app.activity.getBkContext().getGoldName();
        // The expected dialog text is rebuilt from the real amounts. For example, 100 gold before
        // and 20 after gives paid 20, and the popup must read with 20 as the price and 100 as the
        // balance, both with the gold name.
        assertTrue(asked.toString(), asked.contains(app.activity.getString(R.string.alliance_help_premium_popup,
                "Vercor", "Alesia", paid, goldName, gold, goldName)));
    }

    @Test
    public void aMemberIsAskedOnTheNextUpdateAndTakesPart() throws Exception {
        World world = server.worlds.get(1);
        World.Player brennus = world.players.get(1);
        // No help acceptance is set here, so the player has not yet agreed to take part when the
        // app starts.
        AllianceActions.of(world).join(brennus, world.players.get(2).alliance, 0);
        app.playSeededPlayer();
        // the session's next update comes ten minutes on
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        AppDriver.settle(() -> AppDriver.dialogTexts() != null);
        assertTrue(AppDriver.dialogTexts().toString(),
                AppDriver.dialogTexts().contains(app.activity.getString(R.string.alliance_help_popup_message_title)));

        app.confirm("AllianceAction/acceptAllianceHelp");
        // An order is queued only after accepting. isNeedy then shows that the accepted
        // participation together with a running order makes the player one to be helped.
        world.queue("building", world.habitats.get(11), 102, 1, 3600, () -> { });
        assertTrue(HelpActions.of(world).isNeedy(brennus));
    }
}
