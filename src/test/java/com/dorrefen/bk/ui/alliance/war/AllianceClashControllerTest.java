/*
 * Tests the alliance clashes list and the support bridge it leads to. On the server, the seeded
 * player joins Vercor's alliance and Vercor posts a battle at Alesia. The app opens the clashes
 * screen, switches the list with its second radio button, opens the Alesia row, and waits for the
 * bridge screen to show its first round. Finally the server's bridge for that castle must hold
 * three rounds.
 */
package com.dorrefen.bk.ui.alliance.war;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.AllianceController;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import gameserver.AllianceActions;
import gameserver.ClashActions;
import gameserver.GameServer;
import gameserver.World;

/** A battle posted at a member's castle shows among the defence clashes and opens the castle's support bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AllianceClashControllerTest {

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

    /**
     * Collects every RadioButton in the view tree in depth-first order, so list indices match the
     * layout's order.
     */
    private static void radios(View view, List<RadioButton> out) {
        if (view instanceof RadioButton) {
            out.add((RadioButton) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            radios(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aPostedBattleOpensTheSupportBridge() throws Exception {
        World world = server.worlds.get(1);
        World.Player vercor = world.players.get(2);
        AllianceActions.of(world).join(world.players.get(1), vercor.alliance, 0);
        // The battle is posted before the app loads, so it is already in the clashes data when the
        // screen opens.
        ClashActions.of(world).post(vercor, "AllianceClashBattle", world.habitats.get(21), null);

        app.playSeededPlayer();
        app.activity.findViewById(R.id.bar_alliance_button).performClick();
        AppDriver.settle(() -> app.screen() instanceof AllianceController);
        app.tapRow(app.activity.getString(R.string.clashes));
        assertTrue(app.screen() instanceof AllianceClashController);
        List<RadioButton> radios = new ArrayList<>();
        radios(app.screenView(), radios);
        // Index 1 is the second radio in depth-first order; clicking it switches the list to the
        // clashes that include Alesia.
        radios.get(1).performClick();
        AppDriver.settle(() -> AppDriver.viewWithText(app.screenView(), "Alesia") != null);

        app.tapRow("Alesia");
        // The wait needs both the bridge screen and its round-one label, since the screen can
        // appear before its rounds are filled.
        AppDriver.settle(() -> app.screen() instanceof WelveRaController
                && AppDriver.viewWithText(app.screenView(), app.activity.getString(R.string.battle_round_x1_d, 1)) != null);
        List<String> texts = AppDriver.texts(app.screenView());
        assertTrue(texts.toString(), texts.contains(app.activity.getString(R.string.battle_round_x1_d, 1)));
        // The rounds shown come from the server's bridge kept for that castle, which is expected
        // to hold three.
        assertEquals(3, ClashActions.of(world).bridges.get(world.habitats.get(21)).rounds.size());
    }
}
