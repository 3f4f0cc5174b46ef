/*
 * Sends account actions as parameter maps through the context's ServerRequest and parses the
 * binary property-list answer on a pool thread. Every call goes through request, so failures never
 * reach the handler as exceptions. Instead, failure wraps them in the clientCommand dictionary
 * that ServerResponse.parse turns into an error.
 */
package com.dorrefen.engine.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.ResponseHandler;

import app.alliance2.ServerRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Account requests to the login server. Each request runs off the UI thread; its answer (or, when
 * the server could not be reached or read, a client command carrying the failure) is handed to
 * the handler on the UI thread.
 */
public class NetworkClient {

    private final BkContext context;

    public NetworkClient(BkContext context) {
        this.context = context;
    }

    public void connectFacebook(String token, Activity activity, ResponseHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("facebookAccessToken", token);
        request("wa/LoginAction/connectFacebook", params, activity, handler);
    }

    public void registerFacebook(String token, boolean retry, Activity activity, ResponseHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("facebookAccessToken", token);
        // The flag travels as the text "true" or "false".
        params.put("retry", String.valueOf(retry));
        request("wa/LoginAction/registerFacebook", params, activity, handler);
    }

    public void refreshSession(Activity activity, ResponseHandler handler) {
        request("wa/LoginAction/refreshSession", new HashMap<String, String>(), activity, handler);
    }

    private void request(final String action, final Map<String, String> params, final Activity activity,
            final ResponseHandler handler) {
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queueing one
        // behind another.
        new AsyncTask<Void, Void, NSObject>() {
            @Override
            protected NSObject doInBackground(Void... nothing) {
                try {
                    ServerRequest request = context.getServerRequest();
                    if (request == null) {
                        // With no ServerRequest no call is made, yet the handler still gets a
                        // show-message answer.
                        return failure("No login server");
                    }
                    InputStream in = request.fetch(action, params);
                    try {
                        return BinaryPropertyListParser.parse(in);
                    } finally {
                        // The stream is closed whether or not parsing succeeds; a parse error then
                        // reaches the catch below.
                        in.close();
                    }
                } catch (Exception e) {
                    // Any exception becomes a show-message answer; a null exception message
                    // becomes the text "null" through String.valueOf.
                    return failure(String.valueOf(e.getMessage()));
                }
            }

            @Override
            protected void onPostExecute(NSObject result) {
                // The answer is dropped when there is no handler or the given activity is
                // finishing; a null activity always lets it through.
                if (handler != null && (activity == null || !activity.isFinishing())) {
                    handler.onResponse(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds {clientCommand: {message, action: 1}}; for example failure("timeout") parses to an
     * error whose shouldShowMessage is true.
     */
    private static NSObject failure(String message) {
        NSDictionary command = new NSDictionary();
        command.put("message", message);
        command.put("action", ClientCommand.ACTION_SHOW_MESSAGE);
        NSDictionary answer = new NSDictionary();
        answer.put("clientCommand", command);
        return answer;
    }
}
