// Stand-in for the Facebook SDK's LoginManager (Facebook login is not available here): a login attempt reports an error to the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager m() {
        return INSTANCE;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void u() {
    }

    /**
     * Nothing is cleared in this stub, unlike the SDK, where log-out clears the current access
     * token and profile.
     */
    public void logOut() {
        u();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void t(Activity activity, Collection<String> permissions) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook login is not available"));
        }
    }
}
