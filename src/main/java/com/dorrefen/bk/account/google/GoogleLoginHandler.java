/*
 * Carries one sign-in attempt from start to its outcome for an activity. start stores the listener
 * and the login callback and calls tryLogin; subclasses later report through startLogin or
 * loginFailed, which hand the outcome to whichever of the two was given. In this base class
 * tryLogin fails at once, so the failure arrives before start returns. stop and release drop the
 * pending receivers, so an outcome reported later reaches no one.
 */
package com.dorrefen.bk.account.google;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.account.LoginHelper;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.engine.net.ClientCommand;

/**
 * Runs a Google sign-in for an activity and hands the account to the listener or login callback
 * given to {@link #start}. Subclasses do the sign-in in {@link #tryLogin()}; this base has no
 * Google sign-in, so its login always fails (not available).
 */
public class GoogleLoginHandler {

    /** Result of a sign-in started with a listener. */
    public interface GoogleLoginListener {
        void onSuccess(GoogleAccount account);

        void onFailure();
    }

    private BkActivity activity;
    private GoogleLoginListener listener;
    private LoginHelper.LoginCallback callback;
    private ILoginWorldsLoader worldsLoader;
    /** True while a login runs without a listener, i.e. without the user asking for it. */
    protected boolean silentMode;

    public GoogleLoginHandler(BkActivity activity) {
        this.activity = activity;
    }

    public BkActivity getActivity() {
        return activity;
    }

    public BkContext getContext() {
        return activity != null ? (BkContext) activity.getApplicationContext() : null;
    }

    public void setWorldsLoader(ILoginWorldsLoader worldsLoader) {
        this.worldsLoader = worldsLoader;
    }

    /** Starts a sign-in; the outcome goes to the listener and/or the callback. */
    public void start(GoogleLoginListener listener, LoginHelper.LoginCallback callback) {
        this.listener = listener;
        this.callback = callback;
        // Silent only when neither a listener nor a callback was given; with either of them set
        // the login counts as asked for.
        this.silentMode = listener == null && callback == null;
        tryLogin();
    }

    /** Signs out and drops the pending listener and callback. */
    public void stop() {
        logOut();
        resetState();
        listener = null;
        callback = null;
    }

    protected void tryLogin() {
        // Fails on the calling thread: a listener gets onFailure and a callback gets onError(null)
        // before start returns.
        loginFailed(null);
    }

    protected void startLogin(GoogleAccount account) {
        // Both fields are copied to locals and cleared before anyone is notified, so each start
        // delivers at most one outcome. A receiver that calls start again from inside its callback
        // keeps its new listener and callback.
        GoogleLoginListener l = listener;
        LoginHelper.LoginCallback c = callback;
        listener = null;
        callback = null;
        if (l != null) {
            l.onSuccess(account);
        }
        if (c != null) {
            c.onAccount(account);
        }
    }

    /**
     * The command may be null, as from tryLogin here; the callback's onError receives it
     * unchanged.
     */
    protected void loginFailed(ClientCommand command) {
        GoogleLoginListener l = listener;
        LoginHelper.LoginCallback c = callback;
        listener = null;
        callback = null;
        if (l != null) {
            l.onFailure();
        }
        if (c != null) {
            c.onError(command);
        }
    }

    /**
     * logOut and resetState do nothing here; stop still calls them, first logOut, then resetState.
     */
    public void logOut() {
    }

    public void resetState() {
    }

    /** Frees what the handler holds; the activity is not used afterwards. */
    public void release() {
        // After release getActivity and getContext return null, and a later outcome reaches no
        // receiver.
        listener = null;
        callback = null;
        activity = null;
    }
}
