// Stand-in for the Facebook SDK 3 SessionState.
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's CREATED_TOKEN_LOADED and OPENING states.
     */
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED
}
