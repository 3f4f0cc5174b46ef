/*
 * Holds one static method that does nothing when called.
 */
package credentials2;

public abstract class CredentialStubOne {
    public static void noop() {
    }
}
