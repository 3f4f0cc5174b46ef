/*
 * Returns a new Android BeginGetCredentialResponse.Builder on each call, so callers never share
 * builder state.
 */
package credentials.response;

import android.service.credentials.BeginGetCredentialResponse;

public abstract class BeginGetCredentialResponses {
    public static BeginGetCredentialResponse.Builder newBuilder() {
        return new BeginGetCredentialResponse.Builder();
    }
}
