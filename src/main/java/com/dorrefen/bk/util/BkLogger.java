/*
 * Static facade that forwards debug, info and error messages to AppLogger. It also holds a
 * process-wide map of key/value facts, written through putString and putLong.
 */
package com.dorrefen.bk.util;

import app.util.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logging for the older code paths (on top of AppLogger), plus key/value facts about the device
 * that go with later log reports.
 */
public final class BkLogger {

    /**
     * ConcurrentHashMap accepts writes from any thread but rejects null keys and values, hence the
     * null checks below.
     */
    private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    private BkLogger() {
    }

    public static void debug(String tag, String message) {
        AppLogger.logDebug(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        // Only the throwable's toString is appended to the text, so debug output gets no stack
        // trace.
        AppLogger.logDebug(tag, message + (throwable != null ? ": " + throwable : ""));
    }

    public static void info(String tag, String message) {
        AppLogger.logInfo(tag, message);
    }

    public static void error(String tag, String message) {
        AppLogger.logError(tag, message, null);
    }

    public static void error(String tag, String message, Throwable throwable) {
        AppLogger.logError(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        AppLogger.logError(tag, message, throwable);
    }

    public static void putString(String key, String value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
    }

    public static void putLong(String key, long value) {
        // The long is boxed to Long, so there is no null value to reject.
        if (key != null) {
            values.put(key, value);
        }
    }
}
