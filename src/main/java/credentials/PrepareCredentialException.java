/*
 * Abstract subtype of CredentialException that declares no members of its own.
 */
package credentials;

public abstract class PrepareCredentialException extends CredentialException {
}
