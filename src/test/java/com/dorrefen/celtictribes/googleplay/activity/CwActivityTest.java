/*
 * Starts CwActivity with no login server configured and follows the failure path. The root
 * MainController's last controller must be the world list, and a connection_failed dialog must be
 * showing. Its negative button leaves the world selector reading no_response_from_login_server,
 * and tapping the selector raises a fresh dialog. The private settle idles the main looper between
 * steps.
 */
package com.dorrefen.celtictribes.googleplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.MainController;
import com.dorrefen.bk.ui.login.worlds.LoginWorldsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher starts on the world list; with no login server it says so and offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class CwActivityTest {

    @Test
    public void startsOnTheWorldListAndReportsAMissingLoginServer() throws Exception {
        CwActivity activity = Robolectric.buildActivity(CwActivity.class).setup().get();
        settle();

        MainController root = (MainController) activity.getController();
        assertTrue(root.getLastController() instanceof LoginWorldsController);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.connection_failed), shadowOf(dialog).getTitle().toString());

        // The negative button dismisses the dialog, after which the selector holds the no-response
        // text.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        TextView selector = activity.findViewById(R.id.world_selector);
        assertEquals(activity.getString(R.string.no_response_from_login_server), selector.getText().toString());

        // tapping the selector asks the login server again
        selector.performClick();
        settle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        // retry != dialog proves a new dialog was built rather than the old one shown again.
        assertTrue(retry != dialog && retry.isShowing());
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of idling with 25 ms sleeps, about half a second, let background work post
        // back to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
