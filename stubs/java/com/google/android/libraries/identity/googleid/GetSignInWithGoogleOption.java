// Stand-in for Google ID's "Sign in with Google" credential option (sign-in is not available here).
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    GetSignInWithGoogleOption(Bundle data) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static final class Builder {
        private final Bundle data = new Bundle();

        public Builder(String serverClientId) {
            data.putString("serverClientId", serverClientId);
        }

        public Builder setNonce(String nonce) {
            data.putString("nonce", nonce);
            return this;
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption(data);
        }
    }
}
