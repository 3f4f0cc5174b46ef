package app.util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Log of the app for crash reports: messages go to the device log, key/value facts are kept for
 * the next report. No crash reporting service is part of this build, so nothing is sent.
 */
public final class CrashLog {

    private static final Map<String, String> values = new ConcurrentHashMap<String, String>();

    private CrashLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warning(String tag, Throwable throwable, String message) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, Throwable throwable, String message) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        Log.e(tag, throwable != null ? String.valueOf(throwable.getMessage()) : "exception", throwable);
    }

    public static void putValue(String key, String value) {
        if (key != null) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
