// Stand-in for Helpshift's authentication failure reasons.
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
}
