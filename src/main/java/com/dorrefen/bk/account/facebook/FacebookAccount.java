/*
 * Holds a Facebook sign-in as an Account subtype: plain setters fill the token, Facebook id and
 * e-mail, and the type key and e-mail lookup answer from those fields.
 */
package com.dorrefen.bk.account.facebook;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;

/**
 * An account signed in with Facebook: the access token plus the Facebook id and e-mail.
 */
public class FacebookAccount extends Account {

    private static final long serialVersionUID = 1L;

    private String token;
    private String facebookId;
    private String email;

    public FacebookAccount(String name, String password) {
        super(3, name, password);
    }

    @Override
    public String getTypeKey() {
        // name() gives the enum constant's declared name, so renaming FACEBOOK changes this key.
        return AccountManager.Type.FACEBOOK.name();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /** Same as {@link #setFacebookId(String)}. */
    public void setId(String id) {
        // Writes the same field as setFacebookId, so whichever setter runs last wins.
        this.facebookId = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getEmailAddress() {
        // Reads the same field as getEmail, and stays null until setEmail is called.
        return email;
    }
}
