/*
 * Checks the gold store reached from the Player tab's gold row. It lists the products the server
 * returns, and a purchase answered as unpaid shows the purchase error dialog. The gold videos
 * offer, with no ad to show, leaves the gold alone. The player's 200 gold is checked both on the
 * server and on screen, and the server's request log proves the product array was fetched for
 * world 1.
 */
package com.dorrefen.bk.ui.profile.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import gameserver.GameServer;

/** The gold store, a purchase through the billing stand-in (unpaid) and the free gold video. */
@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {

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
    public void theStoreListsTheProductsAndAnUnpaidPurchaseAddsNoGold() throws Exception {
        // a device with the app store: billing goes through its stand-in, which answers unpaid
        PackageInfo store = new PackageInfo();
        // The store package is registered before the player is played and the started services
        // run, so those steps already find it installed.
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        app.playSeededPlayer();
        app.runStartedServices();

        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        // The row reading 200 is the player's gold, and tapping it opens the store.
        AppDriver.clickRow(app.screenView(), "200");
        // The condition needs both the BillingController screen and the 550 Gold product, because
        // the screen can be current before its products are shown.
        AppDriver.settle(() -> app.screen() instanceof BillingController && AppDriver.texts(app.screenView()).contains("550 Gold"));
        List<String> texts = AppDriver.rows(app.screenView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Gold", "200", "100 Gold", "550 Gold", "Gold videos")));

        AppDriver.clickRow(app.screenView(), "550 Gold");
        AppDriver.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An unpaid purchase must end in the purchase_error text. The dialog is dismissed so it
        // does not cover the list for the next tap.
        assertEquals(app.activity.getString(R.string.purchase_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // the video-ad offer: the ad network has nothing to show
        AppDriver.clickRow(app.screenView(), "Gold videos");
        // Gold stays at 200 after both the failed purchase and the empty video offer, on the
        // server and on screen.
        assertEquals(200, server.worlds.get(1).players.get(1).gold);
        assertTrue(AppDriver.rows(app.screenView()).contains("200"));
        assertTrue(server.requests.contains("world/1/StoreAction/productArray"));
    }
}
