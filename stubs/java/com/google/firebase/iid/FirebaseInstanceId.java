// Stand-in for Firebase Instance ID (push is not available here): there is no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId c() {
        return INSTANCE;
    }

    public String d() {
        return null;
    }
}
