// Stand-in for Helpshift's connectivity states.
package com.helpshift.util.network.connectivity;

public enum HSConnectivityStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
