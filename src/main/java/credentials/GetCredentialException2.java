/*
 * Abstract subtype of CredentialException that declares no members of its own.
 */
package credentials;

public abstract class GetCredentialException2 extends CredentialException {
}
