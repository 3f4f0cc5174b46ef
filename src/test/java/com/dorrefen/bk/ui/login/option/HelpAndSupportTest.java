/*
 * Walks the login options screen and the player's forum entry against the game server. An e-mail
 * account is saved before the app starts. That gives the support, licence and forum steps a
 * logged-in account, whose hashed password ends up in the forum URL. The support row is expected
 * to open nothing, the licence row opens a dialog, and after playing the forum screen loads a URL
 * into its WebView. The webView helper searches the screen's view tree depth first for that
 * WebView and returns null if there is none.
 */
package com.dorrefen.bk.ui.login.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.ui.profile.globalforum.GlobalForumController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.util.HashUtils;
import gameserver.GameServer;

/** The support entry (the support service is not available), the licences and the global forum page. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSupportTest {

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

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void supportLicencesAndTheGlobalForum() throws Exception {
        BkContext context = (BkContext) RuntimeEnvironment.getApplication();
        EmailAccount account = new EmailAccount(AppDriver.EMAIL, HashUtils.sha256(AppDriver.PASSWORD));
        context.accountManager.setAccount(account);
        context.accountManager.saveAccount(account);
        app.start();
        app.activity.findViewById(R.id.button_account).performClick();
        AppDriver.settle();

        // the login server switches support on; its service is not available, so nothing opens
        AppDriver.clickRow(app.screenView(), "FAQ and support");
        assertTrue(app.screen() instanceof LoginOptionController);
        // No activity was started, which confirms that nothing opened outside the app.
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        AppDriver.clickRow(app.screenView(), "License terms");
        Dialog licences = ShadowDialog.getLatestDialog();
        List<String> texts = AppDriver.texts(licences.getWindow().getDecorView());
        // The licence dialog must show its title and the "ddplist" entry.
        assertTrue(texts.toString(), texts.containsAll(List.of("License terms", "ddplist")));
        licences.dismiss();

        // Back leaves the login options so that play can enter the world from the start screen.
        app.activity.onBackPressed();
        app.play();
        app.activity.findViewById(R.id.bar_player_button).performClick();
        AppDriver.settle();
        AppDriver.clickRow(app.screenView(), "Global forum");
        assertTrue(app.screen() instanceof GlobalForumController);
        // The forum address carries the login as its username, with "@" encoded as %40, and the
        // SHA-256 of the password, the same hash saved in the account.
        assertEquals(server.url("/forum") + "?mobile=mobile&app=true&username=brennus%40example.org&password="
                + HashUtils.sha256(AppDriver.PASSWORD), shadowOf(webView(app.screenView())).getLastLoadedUrl());
    }
}
