/*
 * Runs a Facebook or Google login for one activity and applies the result. startLogin and
 * startGoogleLogin hand out a callback (LoginCreateCallback or GoogleLoginCallback) that reaches
 * back through the static accessors. finishLogin sets and saves the account in the AccountManager,
 * while cancelLogin and reportError close the flow. Success and cancel both hide the shared
 * loading dialog and post LoginFinishedEvent on DialogPresenter.BUS; only success also posts
 * AccountChangedEvent.
 */
package com.dorrefen.bk.account;

import com.facebook.m_2;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.dialog.BkDialog;
import com.dorrefen.bk.dialog.LoadingDialog;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;

import events.AccountChangedEvent;
import events.LoginFinishedEvent;

import app.facebook.FacebookLogin;

import presenter.DialogPresenter;

import app.support.ErrorDialogHandler;

/**
 * The login helper class runs the Facebook and Google logins and applies the resulting account.
 */
public class LoginHelper {
    private final BkActivity activity;

    private final GoogleLoginHandler googleLogin;

    private final ErrorDialogHandler client;

    private final BkContext context;

    /**
     * The one loading dialog; it is kept while it is showing and replaced by a new one otherwise.
     */
    private BkDialog loadingDialog;

    public LoginHelper(GoogleLoginHandler googleLogin, ErrorDialogHandler client) {
        super();
        this.activity = googleLogin.getActivity();
        this.googleLogin = googleLogin;
        this.client = client;
        // Null when googleLogin has no activity; startLogin and applyAccount then do nothing.
        this.context = (null != activity ? ((BkContext) activity.getApplicationContext()) : null);
    }

    /**
     * These static accessors let the callback classes in this package reach private state and
     * methods.
     */
    static BkContext getContext(LoginHelper loginHelper) {
        return loginHelper.context;
    }

    static GoogleLoginHandler getGoogleLogin(LoginHelper loginHelper) {
        return loginHelper.googleLogin;
    }

    static void reportError(LoginHelper loginHelper, ClientCommand clientCommand, int stringResId) {
        loginHelper.showError(clientCommand, stringResId);
    }

    static void cancelLogin(LoginHelper loginHelper) {
        loginHelper.notifyCancelled();
    }

    static void finishLogin(LoginHelper loginHelper, Account account, int resId) {
        loginHelper.applyAccount(account, resId);
    }

    private void showError(ClientCommand clientCommand, int stringResId) {
        if (activity != null && !activity.isFinishing()) {
            // A server command is sent to the handler when there is one; otherwise a
            // connection-failed alert shows the given message resource.
            if (clientCommand != null && client != null) {
                this.client.handleCommand(new NetworkClientCommand(clientCommand), activity);
            } else {
                AlertDialogs.AlertDialogBuilder builder = new AlertDialogs.AlertDialogBuilder();
                builder.setTitle(R.string.connection_failed)
                        .setMessage(activity.getString(stringResId))
                        .setPositiveButton(R.string.ok)
                        .create(this.activity).show();
            }
        }
    }

    private void hideLoadingDialog() {
        // Dismisses only a dialog that is still showing, so repeated calls have no effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Notifies handlers that the login has been cancelled
     */
    private void notifyCancelled() {
        hideLoadingDialog();
        DialogPresenter.BUS.post(new LoginFinishedEvent());
    }

    private void applyAccount(Account account, int resId) {
        if (context != null && context.accountManager != null) {
            // The account is set before it is saved, because setAccount assigns the device id as
            // login id and saveAccount then passes that id to Helpshift.
            context.accountManager.setAccount(account);
            context.accountManager.saveAccount(account);
            hideLoadingDialog();
            // LoginFinishedEvent comes first; AccountChangedEvent then carries resId, which is 1
            // from the Google callback and 2 from the Facebook one.
            DialogPresenter.BUS.post(new LoginFinishedEvent());
            DialogPresenter.BUS.post(new AccountChangedEvent(resId));
        }
    }

    private void showLoadingDialog() {
        if (activity != null && !activity.isFinishing()) {
            // A new dialog is built only when none is showing, so repeated onLoading calls keep a
            // single dialog.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                this.loadingDialog = new LoadingDialog.Builder(activity).setMessage(activity.getString(R.string.loading)).build();
                this.loadingDialog.show();
            }
        }
    }

    public void startLogin(BkActivity activity, m_2 permissions, ILoginWorldsLoader loginWorldsLoader) {
        if (context != null) {
            FacebookLogin facebookLogin = new FacebookLogin(context, activity, loginWorldsLoader);
            // LoginCreateCallback's onCancel resets to the device account instead of applying one.
            facebookLogin.requestFacebookLogin(new LoginCreateCallback(this), permissions);
        }
    }

    public void startGoogleLogin(ILoginWorldsLoader loginWorldsLoader) {
        googleLogin.setWorldsLoader(loginWorldsLoader);
        // The worlds loader is set before start runs.
        googleLogin.start(null, new GoogleLoginCallback(this));
    }

    /**
     * A non-static inner class, so each instance is tied to a LoginHelper, which is why subclasses
     * call loginHelper.super(). onCancel does nothing unless it is overridden.
     */
    public abstract class LoginCallback {
        public abstract void onAccount(Account account);

        public abstract void onError(ClientCommand command);

        public void onDismissed() {
            hideLoadingDialog();
        }

        public void onCancel() {
        }

        /**
         * Shows the loading dialog; onDismissed hides it.
         */
        public void onLoading() {
            showLoadingDialog();
        }
    }
}
