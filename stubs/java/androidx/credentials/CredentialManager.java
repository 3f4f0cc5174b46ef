// Stand-in for androidx.credentials' CredentialManager (sign-in is not available here): no credential provider is installed, so every call fails.
package androidx.credentials;

import android.content.Context;

import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException;
import androidx.credentials.exceptions.GetCredentialException;

public class CredentialManager {
    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public GetCredentialResponse getCredential(Context context, GetCredentialRequest request) throws GetCredentialException {
        // This always throws, as the library does when no provider is found, but it throws the
        // base exception rather than the library's configuration subclass.
        throw new GetCredentialException("androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION",
                "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added");
    }

    public void clearCredentialState(ClearCredentialStateRequest request) throws ClearCredentialProviderConfigurationException {
        throw new ClearCredentialProviderConfigurationException("clearCredentialStateAsync no provider dependencies found");
    }
}
