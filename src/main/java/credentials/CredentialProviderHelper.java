package credentials;

/**
 * Empty body; calling warmUp only forces class loading.
 */
public abstract class CredentialProviderHelper {
    
    /**
     * Just initializes the class.
     */
    public static void warmUp() {
    }
}
