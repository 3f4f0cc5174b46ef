/*
 * Static logging front end used by ConsoleLogBridge. Debug, warning and error calls go to the
 * ILogger installed through setLogger, each with an optional Throwable, and are dropped while no
 * logger is installed.
 */
package logging;

import com.helpshift.log.ILogger;

public abstract class Logger {
    private static ILogger logger;

    public static void logDebug(String tag, String message) {
        // The variants without an error pass a null Throwable on to the shared path.
        logDebugWithError(tag, message, null);
    }

    public static void logDebugWithError(String tag, String message, Throwable error) {
        // The field is read into a local once, so the null check and the call use the same logger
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
