package credentials;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Declares how a credential provider answers credential get and clear requests.
 */
public interface CredentialProvider {
    /**
     * Handles a request to get a credential.
     *
     * @param request the request to get the credential
     * @param callback the callback object to be returned with result
     */
    void onGetCredential(
            @NonNull Context context,
            @NonNull CredentialRequest request,
            @NonNull CancellationSignal cancellationSignal,
            @SuppressLint("MissingNullability") @NonNull Executor executor,
            @NonNull CredentialCallback callback);
    
    /**
     * Handles a request to clear the credential state.
     *
     * @param request the request to clear the credential state
     * @param callback the callback object to be returned with result
     */
    void onClearCredential(
            @NonNull ClearCredentialRequest request,
            @NonNull CancellationSignal cancellationSignal,
            @SuppressLint("MissingNullability") @NonNull Executor executor,
            @NonNull CredentialCallback callback);
    
    /**
     * Checks if the credential provider is available on the device.
     */
    boolean isAvailableOnDevice();
}
