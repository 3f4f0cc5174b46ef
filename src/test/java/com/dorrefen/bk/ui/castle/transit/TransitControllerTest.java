/*
 * Sets up transits directly in the server's TransitActions before the app starts, then checks the
 * transits list and a transit's details. Finishing all transits for gold delivers resources and
 * fights the attack, and returning troops arrive once both the world clock and the main looper
 * move on. The world clock (passTime) and the looper (idleMainLooper) are advanced by the same
 * amount, so the server and the app's timers both reach the arrival. The "h2000dp" qualifier gives
 * every test here a tall screen.
 */
package com.dorrefen.bk.ui.castle.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import gameserver.Reports;
import gameserver.TransitActions;
import gameserver.World;

/** A castle's transits, one in detail, and their arrival with its effects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TransitControllerTest {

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
    public void transitsAreListedAndArriveWithTheirEffects() throws Exception {
        // a transport from Dunmore brings Carn 100 wood; Carn's 4 spearmen attack a free village
        World world = server.worlds.get(1);
        TransitActions moves = TransitActions.of(world);
        World.Habitat dunmore = world.habitats.get(11);
        World.Habitat carn = world.habitats.get(12);
        // Gives Dunmore four of unit 10001 so the transport can use one; the details show it as an
        // ox cart.
        dunmore.units.put(10001, 4);
        // The transport arrives in 3600000 ms, one hour.
        moves.add(TransitActions.TRANSPORT, dunmore, carn, Map.of(10001, 1), Map.of(1, 100), world.now() + 3600000);
        carn.units.put(1, 6);
        // Four of Carn's six spearmen attack habitat 31; they arrive in 2400000 ms, 40 minutes.
        moves.add(TransitActions.ATTACK, carn, world.habitats.get(31), Map.of(1, 4), Map.of(), world.now() + 2400000);
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_troops_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "2 Transits");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Dunmore"));
        // The list is loaded by this server request.
        assertTrue(server.requests.contains("world/1/HabitatAction/transits"));
        assertTrue(AppDriver.texts(app.screenView()).contains("Free Village"));
        AppDriver.clickRow(app.screenView(), "Dunmore");
        // The transport's details list its unit and its 100 wood.
        assertEquals(List.of("Transit units", "Ox cart", "1", "Resources", "Wood", "100"), AppDriver.texts(app.screenView()));
        app.activity.onBackPressed();
        AppDriver.settle();

        // both arrive at once for gold: the wood is delivered, the attack is fought and reported
        AppDriver.clickRow(app.screenView(), "Accelerate returning transit");
        AlertDialog speedUp = (AlertDialog) ShadowDialog.getLatestDialog();
        // Speeding up both transits costs 2 gold.
        assertTrue(AppDriver.texts(speedUp.getWindow().getDecorView()).contains("Speeding up all transits costs 2 Gold you own 200 Gold"));
        // The positive button is clicked directly, because this dialog is read from ShadowDialog.
        speedUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Carn"));
        assertEquals(198, world.players.get(1).gold);
        // After the delivery, the app's session habitat holds 400 of resource 1.
        assertEquals(400, app.activity.getBkContext().session.getHabitat().getResources().get(1).getAmount());
        Reports.Report report = Reports.of(world).stream()
                .filter(made -> made.owner == world.players.get(1) && made.type == Reports.BATTLE_ROUND_FINISHED).findFirst().get();
        assertEquals(true, report.content.get("successful").toJavaObject());

        // the attackers come home when their way back ends
        long back = moves.transits.get(0).end - world.now();
        world.passTime(back);
        app.activity.onBackPressed();
        // Runs the app's delayed tasks up to the arrival, which matches the server's passTime
        // above.
        ShadowLooper.idleMainLooper(back, TimeUnit.MILLISECONDS);
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("10"));
        // Carn then shows 10 spearmen, the 4 attackers having rejoined.
        assertEquals(List.of("Defending troops", "10", "Spearman"), AppDriver.texts(app.screenView()).subList(0, 3));
    }

    @Test
    public void speedingUpAllChargesWhatItShowsAndLetsUnitsComingHomeArrive() throws Exception {
        // an ox cart goes from Carn to Dunmore, 4 spearmen come home to Carn from a free village
        World world = server.worlds.get(1);
        TransitActions moves = TransitActions.of(world);
        World.Habitat carn = world.habitats.get(12);
        // A one-hour ox cart transport from Carn to Dunmore.
        moves.add(TransitActions.TRANSPORT, carn, world.habitats.get(11), Map.of(10001, 1), Map.of(1, 100), world.now() + 3600000);
        // Type ATTACK + 1, from habitat 33 to Carn, ending in five hours: the spearmen coming
        // home.
        moves.add(TransitActions.ATTACK + 1, world.habitats.get(33), carn, Map.of(1, 4), Map.of(), world.now() + 5 * 3600000);
        app.playSeededPlayer();

        app.activity.findViewById(R.id.bar_troops_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "2 Transits");
        AppDriver.settle(() -> AppDriver.texts(app.screenView()).contains("Free Village"));
        AppDriver.clickRow(app.screenView(), "Accelerate returning transit");
        // 6 gold here against 2 in the other test, for the longer transits.
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains("Speeding up all transits costs 6 Gold you own 200 Gold"));
        app.confirm("TransitAction/finishTransits");
        // 200 − 6 = 194.
        assertEquals(194, world.players.get(1).gold);
        // Both transits arrive, including the troops coming home.
        assertEquals(2, moves.arrived.size());
    }
}
