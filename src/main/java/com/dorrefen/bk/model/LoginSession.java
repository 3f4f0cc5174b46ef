/*
 * Sends account requests to the login server's "wa/LoginAction/" endpoints and hands each parsed
 * answer to a callback. Every public method builds a parameter map, either from the current
 * account's request parameters or from scratch, and passes it to send. send queues the request on
 * one background thread, so requests run one after another in the order they were made. An
 * exception during a request is logged and turned by failure into a dictionary shaped like a
 * refusal instead of reaching the callback.
 */
package com.dorrefen.bk.model;

import android.app.Activity;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.alliance2.ServerRequest;
import app.util.AppLogger;

/**
 * Account actions on the login server (register an e-mail login, log in with it or with a social
 * token, change e-mail or password, recover the password). Each request runs in the background;
 * its answer goes to the callback on the activity's main thread. A request that fails answers
 * with a client command carrying the error, as a refusing server would.
 */
public class LoginSession {

    private static final String TAG = LoginSession.class.getSimpleName();
    private static final String LOGIN_ACTION = "wa/LoginAction/";

    /** Receives the server's answer (a dictionary; "clientCommand" set when it refused). */
    public interface Callback {
        void onResponse(NSObject response);
    }

    /** Which account an e-mail login is made for. */
    public enum RegisterType {
        REGISTER, FROM_FACEBOOK, FROM_GOOGLE_PLUS
    }

    private final BkContext context;
    /**
     * A single thread, so at most one login request is in flight and answers come back in
     * submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public LoginSession(BkContext context) {
        this.context = context;
    }

    /**
     * Starts from a copy of the account manager's parameters, so the request keys added afterwards
     * do not change that map; a null map from the account manager gives an empty start.
     */
    private Map accountParams() {
        Map params = new HashMap();
        Map current = context.accountManager.getRequestParams();
        if (current != null) {
            params.putAll(current);
        }
        // a form post takes no empty values
        params.values().removeIf(java.util.Objects::isNull);
        return params;
    }

    private void send(final String action, final Map params, final Activity activity, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NSObject response;
                try {
                    // A missing server request object is reported through the same failure path as
                    // a network error.
                    ServerRequest request = context.getServerRequest();
                    if (request == null) {
                        throw new IllegalStateException("no login server");
                    }
                    InputStream in = request.fetch(LOGIN_ACTION + action, params);
                    try {
                        // The answer is read as a binary property list, and the stream is closed
                        // even when parsing throws.
                        response = BinaryPropertyListParser.parse(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    AppLogger.logError(TAG, "login request failed: " + action, e);
                    response = failure(e);
                }
                final NSObject result = response;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                };
                // With an activity the callback runs on its UI thread; without one it runs
                // directly on the executor thread, so callers passing null must not touch views in
                // it.
                if (activity != null) {
                    activity.runOnUiThread(deliver);
                } else {
                    deliver.run();
                }
            }
        });
    }

    private static NSObject failure(Exception e) {
        NSDictionary command = new NSDictionary();
        // The message falls back to the exception's class name, so the dictionary always carries a
        // non-null "message".
        command.put("message", e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        NSDictionary response = new NSDictionary();
        response.put("clientCommand", command);
        return response;
    }

    /** Makes the current account an e-mail login (or links the social account to one). */
    public void register(String email, String password, RegisterType type, Activity activity, Callback callback) {
        Map params = accountParams();
        params.put("email", email);
        params.put("newPassword", password);
        // Sent as the enum constant's name, for example "FROM_GOOGLE_PLUS".
        params.put("registerType", type.name());
        send("makeAccountPortable", params, activity, callback);
    }

    /** Checks an e-mail login. */
    public void submitEmail(String email, String password, Activity activity, Callback callback) {
        // Starts from an empty map, so none of the account's parameters go with this request.
        Map params = new HashMap();
        // Lowercased with a fixed locale so the login does not vary with the device language; a
        // null email throws here on the caller's thread, before anything is queued.
        params.put("login", email.toLowerCase(java.util.Locale.US));
        params.put("password", password);
        send("checkValidLogin", params, activity, callback);
    }

    public void changeEmail(String email, String password, Activity activity, Callback callback) {
        Map params = accountParams();
        params.put("newLogin", email);
        params.put("newPassword", password);
        send("changeEmail", params, activity, callback);
    }

    public void changePassword(String oldPassword, String newPassword, Activity activity, Callback callback) {
        Map params = accountParams();
        params.put("password", oldPassword);
        params.put("newPassword", newPassword);
        send("changePassword", params, activity, callback);
    }

    public void requestPasswordRecovery(String email, Activity activity, Callback callback) {
        // Like submitEmail this starts from an empty map, but it sends the address as given rather
        // than lowercased.
        Map params = new HashMap();
        params.put("login", email);
        send("lostPassword", params, activity, callback);
    }

    /** Logs in with a social token; with link set the token is tied to the current account. */
    public void loginWithToken(String token, boolean link, Activity activity, Callback callback) {
        Map params = accountParams();
        params.put("facebookAccessToken", token);
        // Sent as the text "true" or "false".
        params.put("link", String.valueOf(link));
        send("tokenLogin", params, activity, callback);
    }

    /**
     * A plain login: the token is not linked to the current account.
     */
    public void loginWithTokenAsync(String token, Activity activity, Callback callback) {
        loginWithToken(token, false, activity, callback);
    }
}
