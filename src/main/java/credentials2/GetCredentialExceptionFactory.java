/*
 * Returns a new GetCredentialException for a type and message, without throwing it.
 */
package credentials2;

import android.credentials.GetCredentialException;

public abstract class GetCredentialExceptionFactory {
    public static GetCredentialException create(String type, String message) {
        return new GetCredentialException(type, message);
    }
}
