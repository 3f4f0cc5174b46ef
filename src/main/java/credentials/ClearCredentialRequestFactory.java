/*
 * Wraps a Bundle in a platform ClearCredentialStateRequest; the class is abstract, so it is only
 * used through its static method.
 */
package credentials;

import android.credentials.ClearCredentialStateRequest;
import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class ClearCredentialRequestFactory {
    
    @NonNull
    public static ClearCredentialStateRequest createClearRequest(@NonNull Bundle data) {
        return new ClearCredentialStateRequest(data);
    }
}
