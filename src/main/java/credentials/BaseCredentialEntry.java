/*
 * Abstract entry that passes null, false and zero defaults to CredentialEntry.
 */
package credentials;

public abstract class BaseCredentialEntry extends CredentialEntry {
    protected BaseCredentialEntry() {
        super(null, null, null, false, false, null, 0);
    }
}
