/*
 * Empty abstract base type with no fields or methods at all.
 */
package credentials;

public abstract class CredentialRequestBase {
}
