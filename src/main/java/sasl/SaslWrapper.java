/*
 * Wraps a byte buffer, possibly throwing SaslException, and reports whether the exchange is
 * complete.
 */
package sasl;

import org.apache.harmony.javax.security.sasl.SaslException;

public interface SaslWrapper {
  byte[] wrap(byte[] buffer) throws SaslException;

  public boolean isComplete();
}
