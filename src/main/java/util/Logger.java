/*
 * Thin wrapper over android.util.Log with one fixed tag. Each level joins the parts into the
 * message and passes a trailing Throwable on as the logged exception.
 */
package util;

import android.util.Log;

/**
 * Logs a message built from several parts (joined without separators) under one tag.
 */
public final class Logger {

    private static final String TAG = "Billing";

    private Logger() {
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // Throwables are left out of the text wherever they sit, so one that is not the
                // last part is not logged at all.
                if (!(part instanceof Throwable)) {
                    sb.append(part);
                }
            }
        }
        return sb.toString();
    }

    private static Throwable throwableOf(Object... parts) {
        // Only the last part counts: ("failed ", id, e) with id 42 logs "failed 42" with e's stack
        // trace.
        if (parts != null && parts.length > 0 && parts[parts.length - 1] instanceof Throwable) {
            return (Throwable) parts[parts.length - 1];
        }
        return null;
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts), throwableOf(parts));
    }

    public static void info(Object... parts) {
        Log.i(TAG, join(parts), throwableOf(parts));
    }

    public static void warn(Object... parts) {
        Log.w(TAG, join(parts), throwableOf(parts));
    }

    public static void error(Object... parts) {
        Log.e(TAG, join(parts), throwableOf(parts));
    }
}
