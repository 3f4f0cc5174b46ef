// Stand-in for the Facebook SDK's AccessToken (Facebook login is not available here, so none is ever made).
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String l() {
        return token;
    }
}
