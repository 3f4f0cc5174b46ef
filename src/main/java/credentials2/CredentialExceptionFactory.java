/*
 * Creates a CreateCredentialException from the given type and message and returns it unthrown.
 */
package credentials2;

import android.credentials.CreateCredentialException;

public abstract class CredentialExceptionFactory {
    public static CreateCredentialException create(String type, String message) {
        return new CreateCredentialException(type, message);
    }
}
