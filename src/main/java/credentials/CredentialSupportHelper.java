package credentials;

/**
 * Empty body; calling warmUp only forces class loading.
 */
public abstract class CredentialSupportHelper {
    
    /**
     * Just initializes the class.
     */
    public static void warmUp() {
    }
}
