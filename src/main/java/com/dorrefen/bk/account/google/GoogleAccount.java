/*
 * Holds one Google-signed-in account on top of the base account: a sign-in token, a Google id, an
 * e-mail address and an access token, each kept in a plain field with a getter and a setter. The
 * account's type key is the name of the GOOGLEPLUS account type. The base class's e-mail address
 * is answered from the same e-mail field, so setEmail changes what both getters return.
 */
package com.dorrefen.bk.account.google;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;

/**
 * An account signed in with Google: the sign-in token plus the Google id, e-mail and access token.
 */
public class GoogleAccount extends Account {

    private static final long serialVersionUID = 1L;

    private String token;
    private String googleId;
    private String email;
    private String accessToken;

    public GoogleAccount(String name, String password) {
        // The first argument goes to the base constructor as it stands; name and password are
        // passed through unchanged.
        super(2, name, password);
    }

    @Override
    public String getTypeKey() {
        return AccountManager.Type.GOOGLEPLUS.name();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    /** Same as {@link #getGoogleId()}. */
    public String getId() {
        return googleId;
    }

    /**
     * Writes the same field as setGoogleId, so whichever of the two is called last decides the id.
     */
    public void setId(String id) {
        this.googleId = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getEmailAddress() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
