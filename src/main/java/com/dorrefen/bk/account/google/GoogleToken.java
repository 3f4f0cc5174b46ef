/*
 * Holds a Google OAuth token as three plain fields: access token, refresh token and expiry time.
 * Nothing checks or converts them. A new token starts with null strings and an expiry time of
 * zero.
 */
package com.dorrefen.bk.account.google;

/**
 * A Google OAuth token: the access token, the refresh token and the time the access token expires.
 */
public class GoogleToken {

    private String accessToken;
    private String refreshToken;
    private long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
