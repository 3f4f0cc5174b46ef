package com.dorrefen.bk.account;

import com.dorrefen.bk.R;
import com.dorrefen.engine.net.ClientCommand;

/**
 * Login callback for event handling
 */
class LoginCreateCallback extends LoginHelper.LoginCallback {
    final LoginHelper loginHelper;

    LoginCreateCallback(LoginHelper loginHelper) {
        loginHelper.super();
        this.loginHelper = loginHelper;
    }

    @Override
    public void onAccount(Account account) {
        LoginHelper.finishLogin(loginHelper, account, 2);
    }

    @Override
    public void onError(ClientCommand clientCommand) {
        LoginHelper.cancelLogin(loginHelper);
        LoginHelper.reportError(loginHelper, clientCommand, R.string.could_not_create_login);
    }

    /**
     * A cancelled login resets to the device account and closes the flow, without applying an
     * account.
     */
    @Override
    public void onCancel() {
        if (LoginHelper.getContext(loginHelper).accountManager != null) {
            // Reset the account to device account
            LoginHelper.getContext(loginHelper).accountManager.resetToDeviceAccount(LoginHelper.getGoogleLogin(loginHelper));
            LoginHelper.cancelLogin(loginHelper);
        }
    }
}
