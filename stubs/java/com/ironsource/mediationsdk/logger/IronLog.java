// Stand-in for ironSource's log channels: writes to the Android log.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public enum IronLog {
    ADAPTER_CALLBACK;

    public void verbose() {
        Log.v("IronSource", name());
    }

    public void error(String message) {
        Log.e("IronSource", name() + ": " + message);
    }
}
