// Stand-in for the Facebook SDK 3 Request (Facebook is not available here): a "me" request answers with no user.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
    private final GraphUserCallback callback;

    Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * The session is ignored here; the real SDK 3 queries with it.
     */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public void h() {
        if (callback != null) {
            callback.onCompleted(null, new Response());
        }
    }
}
