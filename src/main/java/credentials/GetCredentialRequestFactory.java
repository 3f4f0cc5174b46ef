/*
 * Creates a platform GetCredentialRequest.Builder seeded with the given Bundle, through one static
 * method on an abstract class.
 */
package credentials;

import android.credentials.GetCredentialRequest;
import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class GetCredentialRequestFactory {
    @NonNull
    public static GetCredentialRequest.Builder createGetRequestBuilder(@NonNull Bundle data) {
        return new GetCredentialRequest.Builder(data);
    }
}
