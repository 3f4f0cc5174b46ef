// Stand-in for androidx.credentials' ClearCredentialProviderConfigurationException: no credential provider is set up.
package androidx.credentials.exceptions;

public class ClearCredentialProviderConfigurationException extends ClearCredentialException {
    public ClearCredentialProviderConfigurationException(CharSequence errorMessage) {
        super(errorMessage);
    }
}
