/*
 * Builds a ClearCredentialStateException from a type and message, returning it without throwing.
 */
package credentials2;

import android.credentials.ClearCredentialStateException;

public abstract class ClearCredentialExceptionFactory {
    public static ClearCredentialStateException create(String type, String message) {
        return new ClearCredentialStateException(type, message);
    }
}
