/*
 * Holds the given bundle itself, not a copy, so later changes to it show through.
 */
package credentials;

import android.os.Bundle;

/**
 * A request to a credential provider to clear the stored credential state.
 */
public class ClearCredentialRequest {
    private final Bundle data;

    public ClearCredentialRequest(Bundle data) {
        this.data = data;
    }
}
