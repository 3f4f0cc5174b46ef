package credentials;

/**
 * Empty body; calling warmUp only forces class loading.
 */
public abstract class CredentialStateHelper {
    
    /**
     * Just initializes the class.
     */
    public static void warmUp() {
    }
}
