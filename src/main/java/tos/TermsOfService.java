/*
 * Stores the acceptance time as epoch milliseconds under one preference key; the -1 default for a
 * missing key, like any other negative value, gives null.
 */
package tos;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * The date the player accepted the terms of service, kept in the account preferences.
 */
public final class TermsOfService {

    private static final String KEY_ACCEPTANCE = "tos-acceptance-date";

    private TermsOfService() {
    }

    /** The acceptance date, or null if the terms were never accepted. */
    public static Date getAcceptanceDate(SharedPreferences preferences) {
        long time = preferences.getLong(KEY_ACCEPTANCE, -1L);
        return time < 0 ? null : new Date(time);
    }
}
