/*
 * Drives the app's login options screen against a GameServer started before each test, with an
 * AppDriver built on it. Setup starts the app, taps the account button and settles, so every test
 * begins on the options screen; the server is stopped after each test. One test follows the
 * instructions link and checks the first numbered step. The other taps Google sign-in, answers the
 * sign-in activity that the app starts as cancelled, and checks the error dialog; it then taps
 * Facebook and checks that dialog's message.
 */
package com.dorrefen.bk.ui.login.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.login.instruction.LoginInstructionController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** The login options' instructions, and the sign-in services that this build can't reach. */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void openOptions() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        app.start();
        // The options screen is reached through the account button on the start screen, and the
        // settle lets its controller come up before any test clicks on it.
        app.activity.findViewById(R.id.button_account).performClick();
        AppDriver.settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the texts in the latest dialog's view tree and returns the one at index 1, which these
     * tests treat as the message; it throws if no dialog was shown or the dialog holds fewer than
     * two texts.
     */
    private String latestDialogMessage() {
        return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1);
    }

    @Test
    public void theInstructionsShowTheirSteps() throws Exception {
        AppDriver.click(app.screenView(), app.activity.getString(R.string.to_instructions));

        assertTrue(app.screen() instanceof LoginInstructionController);
        assertTrue(AppDriver.texts(app.screenView()).contains("1. " + app.activity.getString(R.string.registration_manual_description_step1)));
    }

    @Test
    public void googleAndFacebookSignInEndInTheirErrors() throws Exception {
        AppDriver.click(app.screenView(), app.activity.getString(R.string.connect_with_google));
        // the credential providers are missing: the sign-in activity is asked for, and Android answers it cancelled
        AppDriver.settle(() -> shadowOf(app.activity).peekNextStartedActivityForResult() != null);
        // Taking the started intent removes it from the shadow's queue; handing it back as
        // RESULT_CANCELED with no data sends the app down its failure path.
        ShadowActivity.IntentForResult signIn = shadowOf(app.activity).getNextStartedActivityForResult();
        shadowOf(app.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle();
        assertEquals(app.activity.getString(R.string.could_not_authorize_google_account), latestDialogMessage());
        // Dismissed so that the Facebook dialog, not this one, is the latest when the next message
        // is read.
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.click(app.screenView(), app.activity.getString(R.string.connect_with_facebook));
        // No activity round trip happens here: the message is already the latest dialog right
        // after the click, with no settle needed.
        assertEquals("Facebook login is not available", latestDialogMessage());
    }
}
