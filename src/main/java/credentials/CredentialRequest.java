/*
 * Keeps the request bundle itself, not a copy, so later changes to it show through.
 */
package credentials;

import android.os.Bundle;

/**
 * A request to a credential provider for a credential, with the request data.
 */
public class CredentialRequest {
    private final Bundle data;

    public CredentialRequest(Bundle data) {
        this.data = data;
    }
}
