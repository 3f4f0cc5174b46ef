package credentials;

import android.credentials.CredentialOption;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Creates {@link CredentialOption.Builder} instances.
 */
public abstract class CredentialOptionFactory {
    /**
     * Creates a {@link CredentialOption.Builder}.
     *
     * @param type - the type of the {@link CredentialOption}
     * @param requestData - the request data of the {@link CredentialOption}
     * @param candidateQueryData - the candidate query data of the {@link CredentialOption}
     * @return the builder
     */
    @NonNull
    public static CredentialOption.Builder createOptionBuilder(
            @NonNull String type,
            @NonNull Bundle requestData,
            @NonNull Bundle candidateQueryData) {
        // Arguments pass unchanged to the platform builder; request data and candidate query data
        // are separate bundles.
        return new CredentialOption.Builder(type, requestData, candidateQueryData);
    }
}
