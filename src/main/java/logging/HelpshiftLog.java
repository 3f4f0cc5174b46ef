/*
 * Static logging front end that forwards debug, warning and error messages, each with an optional
 * Throwable, to an ILogger installed through setLogger. While no logger is set, or after it is set
 * to null, every call does nothing and getErrorMessage returns an empty string.
 */
package logging;

import com.helpshift.log.ILogger;

public abstract class HelpshiftLog {
    private static ILogger logger;

    public static void logDebug(String tag, String message) {
        logDebugWithError(tag, message, null);
    }

    public static void logDebugWithError(String tag, String message, Throwable error) {
        // The field is copied to a local once, so the null check and the call use the same logger
        // even if setLogger runs in between.
        ILogger iLogger = logger;
        if (iLogger == null) {
            return;
        }
        iLogger.b(tag, message, error);
    }

    public static void logError(String tag, String message) {
        logErrorWithError(tag, message, null);
    }

    public static void logErrorWithError(String tag, String message, Throwable error) {
        ILogger iLogger = logger;
        if (iLogger == null) {
            return;
        }
        iLogger.d(tag, message, error);
    }

    public static String getErrorMessage(Throwable e) {
        ILogger iLogger = logger;
        return iLogger == null ? "" : iLogger.a(e);
    }

    /**
     * Passing null turns all logging off again.
     */
    public static void setLogger(ILogger helpshiftLogger) {
        logger = helpshiftLogger;
    }

    public static void logWarning(String tag, String message) {
        logWarningWithError(tag, message, null);
    }

    public static void logWarningWithError(String tag, String message, Throwable error) {
        ILogger iLogger = logger;
        if (iLogger == null) {
            return;
        }
        iLogger.c(tag, message, error);
    }
}
