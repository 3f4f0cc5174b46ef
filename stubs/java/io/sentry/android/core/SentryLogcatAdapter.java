// Stand-in for Sentry's Logcat adapter (crash reporting keeps nothing here): writes to the Android log only.
package io.sentry.android.core;

import android.util.Log;

public final class SentryLogcatAdapter {
    private SentryLogcatAdapter() {
    }

    /**
     * Sentry's adapter also adds each message as a breadcrumb.
     */
    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int f(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    public static int g(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
