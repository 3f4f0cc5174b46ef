/*
 * Returns a new Android BeginCreateCredentialResponse.Builder on each call, so callers never share
 * builder state.
 */
package credentials.response;

import android.service.credentials.BeginCreateCredentialResponse;

public abstract class BeginCreateCredentialResponses {
    public static BeginCreateCredentialResponse.Builder newBuilder() {
        return new BeginCreateCredentialResponse.Builder();
    }
}
