/*
 * Exercises the e-mail login forms from the start screen against the game server's login service.
 * Each test opens an entry of the login options and fills its fields by position. It clicks by
 * string resource and reads the latest dialog for the outcome. The server's account store and
 * request log then confirm the effect. Passwords are compared as SHA-256 hashes, because both the
 * account store and locally saved accounts hold them in that form.
 */
package com.dorrefen.bk.ui.login.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dorrefen.bk.AppDriver;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.account.EmailAccount;
import com.dorrefen.bk.ui.castle.HabitatAndCanvasController;
import com.dorrefen.bk.ui.login.worlds.LoginWorldsController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.util.HashUtils;
import gameserver.GameServer;

/** The login options and the e-mail forms against the stand-in's login server. */
@RunWith(RobolectricTestRunner.class)
public class EmailControllerTest {

    private GameServer server;
    private AppDriver app;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        app = new AppDriver(server);
        // Every test here starts from the start screen, so the app is started in setup rather than
        // in each test.
        app.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Rows and buttons are matched by their resolved string resource text, so the tests do not
     * depend on fixed English labels.
     */
    private String text(int id) {
        return app.activity.getString(id);
    }

    /** Opens the login options from the start screen and there the row with the text. */
    private void openOption(int text) throws InterruptedException {
        app.activity.findViewById(R.id.button_account).performClick();
        AppDriver.settle();
        AppDriver.click(app.screenView(), text(text));
    }

    /**
     * Reads the most recently shown dialog. If none was shown, this fails on the null dialog.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return AppDriver.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensThePlayersWorld() throws Exception {
        openOption(R.string.email_login);
        List<EditText> fields = AppDriver.edits(app.screenView());
        // The first field is the e-mail and the second is the password.
        fields.get(0).setText(AppDriver.EMAIL);
        fields.get(1).setText("wrong");
        AppDriver.click(app.screenView(), text(R.string.login));
        // The login answer arrives asynchronously, so the test waits until a dialog exists.
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts().contains("Login invalid"));
        // The refusal dialog is dismissed so that the next dialog check does not find it again.
        ShadowDialog.getLatestDialog().dismiss();

        fields.get(1).setText(AppDriver.PASSWORD);
        AppDriver.click(app.screenView(), text(R.string.login));
        // A successful login moves to the world list showing "Aran", and playing it opens the
        // player's castle.
        AppDriver.settle(() -> app.screen() instanceof LoginWorldsController && app.worldShown().equals("Aran"));
        app.play();
        assertTrue(app.screen() instanceof HabitatAndCanvasController);
        assertEquals("Brennus", app.activity.getBkContext().session.player.getNick());
    }

    @Test
    public void signingUpMakesTheDeviceAccountAnEmailLogin() throws Exception {
        // The device's login is read before signing up, so the test can later show that no account
        // remains under it.
        String device = app.activity.getBkContext().accountManager.getLogin();
        openOption(R.string.e_mail_registration);
        List<EditText> fields = AppDriver.edits(app.screenView());
        // The e-mail and the password are each entered twice, filling fields 0 to 3.
        fields.get(0).setText("ambiorix@example.org");
        fields.get(1).setText("ambiorix@example.org");
        fields.get(2).setText("oak");
        fields.get(3).setText("oak");
        AppDriver.click(app.screenView(), text(R.string.send_registration));
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null);
        AppDriver.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.ok));

        // The server stores the SHA-256 of the chosen password.
        assertEquals(HashUtils.sha256("oak"), server.accounts.byLogin("ambiorix@example.org").password);
        // The device account is gone from the server, and the client now reports an e-mail account
        // type.
        assertNull(server.accounts.byLogin(device));
        assertEquals(AccountManager.Type.EMAIL, app.activity.getBkContext().accountManager.getAccountType());
    }

    @Test
    public void aLostPasswordIsAskedForAtTheLoginServer() throws Exception {
        openOption(R.string.email_login);
        AppDriver.click(app.screenView(), text(R.string.lost_password));
        AppDriver.edits(app.screenView()).get(0).setText(AppDriver.EMAIL);
        AppDriver.click(app.screenView(), text(R.string.send_email));
        AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(dialogTexts().contains(text(R.string.email_was_send_to_you_follow_instructions_to_recover_password)));
        assertTrue(server.requests.contains("login/LoginAction/lostPassword"));
    }

    @Test
    public void aChangedPasswordIsTheOneTheAccountLogsInWith() throws Exception {
        AccountManager accounts = app.activity.getBkContext().accountManager;
        // The change-password option works on the current account, so an e-mail account with the
        // hashed password is set and saved first.
        EmailAccount account = new EmailAccount(AppDriver.EMAIL, HashUtils.sha256(AppDriver.PASSWORD));
        accounts.setAccount(account);
        accounts.saveAccount(account);
        openOption(R.string.change_password);
        List<EditText> fields = AppDriver.edits(app.screenView());
        // The fields are filled with the old password, then the new one twice.
        fields.get(0).setText(AppDriver.PASSWORD);
        fields.get(1).setText("mistletoe");
        fields.get(2).setText("mistletoe");
        AppDriver.click(app.screenView(), text(R.string.change_password));
        // The first dialog is confirmed, and the test then waits for the success dialog and
        // confirms it as well.
        AppDriver.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.ok));
        AppDriver.settle(() -> dialogTexts().contains(text(R.string.password_changed_successfully)));
        AppDriver.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.ok));

        assertEquals(HashUtils.sha256("mistletoe"), server.accounts.byLogin(AppDriver.EMAIL).password);
        AppDriver.settle(() -> app.screen() instanceof LoginWorldsController && app.worldShown().equals("Aran"));
        // play is expected to return non-null on success. A null result makes this compare null
        // with "Brennus" and fail.
        assertEquals("Brennus", app.play() == null ? null : app.activity.getBkContext().session.player.getNick());
    }
}
