// Stand-in for aSmack's Harmony SASL exception (org.apache.harmony.javax.security.sasl.SaslException).
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {
    public SaslException() {
    }

}
