/*
 * Checked base for credential failures; the no-argument form leaves both type and message null.
 */
package credentials;

/**
 * A failed credential operation: its error type and message.
 */
public abstract class CredentialException extends Exception {
    private final String type;
    private final CharSequence errorMessage;

    protected CredentialException() {
        this(null, null);
    }

    protected CredentialException(String type, CharSequence errorMessage) {
        // A CharSequence message is turned into a String for getMessage, while the original is
        // kept in errorMessage.
        super(errorMessage != null ? errorMessage.toString() : null);
        this.type = type;
        this.errorMessage = errorMessage;
    }

}
