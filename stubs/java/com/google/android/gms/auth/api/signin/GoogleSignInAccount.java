// Stand-in for Google Sign-In's signed-in account (sign-in is not available here, so none is ever made).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String idToken, String email, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
