// Stand-in for an R8-made Sentry logging helper (crash reporting keeps nothing here): writes errors to the Android log only.
package io.sentry.android.core;

import android.util.Log;

public final class i3_2 {
    private i3_2() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }
}
