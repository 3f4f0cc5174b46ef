/*
 * Finds a country's flag drawable by its field name, through reflection on R.drawable.
 */
package com.dorrefen.bk.util;

import com.dorrefen.bk.R;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Flag icon of a world's country: the drawable "flag_&lt;country code&gt;" when the app has one,
 * otherwise the generic battle icon.
 */
public final class Flags {

    private Flags() {
    }

    public static int get(String country) {
        if (country != null && !country.isEmpty()) {
            try {
                // Lowercasing with Locale.US turns DE into de on any device locale. getInt(null)
                // works because resource ids are static fields.
                Field field = R.drawable.class.getField("flag_" + country.toLowerCase(Locale.US));
                return field.getInt(null);
            } catch (NoSuchFieldException e) {
                // no flag for this country
            } catch (IllegalAccessException e) {
                // not readable
            }
        }
        // Null, empty and unknown codes all end up here.
        return R.drawable.battle;
    }

    public static int getFlagIcon(String country) {
        return get(country);
    }
}
