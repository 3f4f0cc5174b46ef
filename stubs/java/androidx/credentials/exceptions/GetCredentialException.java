// Stand-in for androidx.credentials' GetCredentialException: why getting a credential failed.
package androidx.credentials.exceptions;

/**
 * This class is concrete, so it can be thrown directly, while the library's class is abstract.
 */
public class GetCredentialException extends Exception {
    private final String type;
    private final CharSequence errorMessage;

    public GetCredentialException(String type, CharSequence errorMessage) {
        super(errorMessage == null ? null : errorMessage.toString());
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public String getType() {
        return type;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }
}
