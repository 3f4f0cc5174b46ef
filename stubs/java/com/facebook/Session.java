// Stand-in for the Facebook SDK 3 Session (Facebook login is not available here): opening a session fails with CLOSED_LOGIN_FAILED.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class Session {
    private static Session active;
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static synchronized Session a() {
        if (active == null) {
            active = new Session(null);
        }
        return active;
    }

    public static synchronized void setActiveSession(Session session) {
        active = session;
    }

    public boolean c() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean d() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public SessionState e() {
        return state;
    }

    public String g() {
        return null;
    }

    public void l() {
        state = SessionState.CLOSED;
    }

    /**
     * Opening ignores the request's permissions and shows no login screen, and the callback runs
     * before this method returns, unlike the real SDK 3.
     */
    public void a(OpenRequest request) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        if (request.callback != null) {
            request.callback.call(this, state, new FacebookException("Facebook login is not available"));
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
