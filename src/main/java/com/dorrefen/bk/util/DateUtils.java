/*
 * Parses and formats dates in the Date.toString layout, using US English names.
 */
package com.dorrefen.bk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads dates stored as text in the preferences (Date.toString's form, e.g.
 * "Mon Dec 14 02:30:00 UTC 2026").
 */
public final class DateUtils {

    private static final String PATTERN = "EEE MMM dd HH:mm:ss zzz yyyy";

    private DateUtils() {
    }

    /** The date in the text, or null when the text is empty or not a date. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // Locale.US keeps English day and month names readable whatever the device language. A
            // new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe.
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        // A null date gives an empty string, which parseDate turns back into null.
        return date == null ? "" : new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }
}
