/*
 * Static wrapper that passes an error message and its throwable to AppLogger.logError.
 */
package com.dorrefen.bk.util;

import app.util.AppLogger;

/**
 * Logs errors that are not shown to the user.
 */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logException(String tag, String message, Throwable throwable) {
        AppLogger.logError(tag, message, throwable);
    }
}
