package credentials;

import androidx.annotation.NonNull;

/**
 * A callback interface to return a result or an error.
 *
 * @param <R> the type of result to return upon a success
 * @param <E> the type of error to return upon a failure
 */
public interface CredentialCallback<R, E> {
    /**
     * Called with the result on success.
     *
     * @param result the result object
     */
    void onResult(@NonNull R result);
    
    /**
     * Called with the error on failure.
     *
     * @param e the error
     */
    void onError(@NonNull E e);
}
