// Stand-in for Helpshift's install failure.
package com.helpshift;

public class HelpshiftInstallException extends RuntimeException {
    public HelpshiftInstallException(String message) {
        super(message);
    }
}
