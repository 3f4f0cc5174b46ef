/*
 * Offers the four OAuth calls of the browser sign-in, each with success and error consumers. Every
 * method here calls its error consumer at once, on the calling thread, with a fresh
 * IllegalStateException, and never calls the success consumer. The context passed to the
 * constructor is stored but not read by any shown method.
 */
package com.dorrefen.bk.account.google;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;

import java.util.function.Consumer;

/**
 * The requests of the browser sign-in to Google's OAuth service: exchange an auth code, refresh or
 * revoke a token, read the account of a token. Google sign-in is not available here, so every
 * request ends in its error callback.
 */
public class GoogleRequest {

    private final BkContext context;

    public GoogleRequest(BkContext context) {
        this.context = context;
    }

    /**
     * A new exception on each call, so error consumers never share one instance.
     */
    private static Throwable notAvailable() {
        return new IllegalStateException("Google sign-in not available");
    }

    public void exchangeCode(String code, BkActivity activity, Consumer<GoogleToken> onSuccess,
            Consumer<Throwable> onError) {
        onError.accept(notAvailable());
    }

    public void refreshToken(GoogleToken token, BkActivity activity, Consumer<GoogleToken> onSuccess,
            Consumer<Throwable> onError) {
        onError.accept(notAvailable());
    }

    public void revokeToken(String refreshToken, BkActivity activity, Runnable onSuccess,
            Consumer<Throwable> onError) {
        onError.accept(notAvailable());
    }

    public void handleIdToken(String accessToken, Consumer<GoogleAccount> onSuccess, Consumer<Throwable> onError) {
        onError.accept(notAvailable());
    }
}
