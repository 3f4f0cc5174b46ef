/*
 * Routes a Google login result into LoginHelper: an account is applied with code 1, and an error
 * ends the login and then reports it.
 */
package com.dorrefen.bk.account;

import com.dorrefen.bk.R;
import com.dorrefen.engine.net.ClientCommand;

/**
 * Login callback for event handling
 */
class GoogleLoginCallback extends LoginHelper.LoginCallback {
    final LoginHelper loginHelper;

    GoogleLoginCallback(LoginHelper loginHelper) {
        // Binds the inner LoginCallback to this helper, whose loading dialog onLoading and
        // onDismissed use.
        loginHelper.super();
        this.loginHelper = loginHelper;
    }

    @Override
    public void onAccount(Account account) {
        LoginHelper.finishLogin(loginHelper, account, 1);
    }

    @Override
    public void onError(ClientCommand clientCommand) {
        LoginHelper.cancelLogin(loginHelper);
        LoginHelper.reportError(loginHelper, clientCommand, R.string.could_not_authorize_google_account);
    }
}
