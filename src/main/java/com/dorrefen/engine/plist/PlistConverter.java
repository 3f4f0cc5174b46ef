package com.dorrefen.engine.plist;

import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import plist.PlistReader;

/**
 * Converts single plist values and fills arrays sized by the caller from plist arrays. Numbers
 * may come as numeric strings.
 */
public final class PlistConverter {

    private PlistConverter() {
    }

    public static int toInt(NSObject o) {
        return PlistReader.toInt(o);
    }

    public static int asInt(NSObject o) {
        return PlistReader.toInt(o);
    }

    /**
     * An NSNumber is read directly; an NSString is trimmed and parsed, so " 2.5 " gives 2.5 and
     * "abc" gives 0, and null or any other type also gives 0.
     */
    public static double toDouble(NSObject o) {
        if (o instanceof NSNumber) {
            return ((NSNumber) o).doubleValue();
        }
        if (o instanceof NSString) {
            try {
                return Double.parseDouble(((NSString) o).getContent().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static String asString(NSObject o) {
        return PlistReader.readString(o);
    }

    /** Copies the array's values into target, up to the shorter length. */
    public static void fillInts(NSArray array, int[] target) {
        NSObject[] items = array.getArray();
        // With 5 items and a target of length 3, only the first 3 are filled; with 2 items,
        // target[2] keeps its old value.
        for (int i = 0; i < items.length && i < target.length; i++) {
            target[i] = PlistReader.toInt(items[i]);
        }
    }

    public static void fillStrings(NSArray array, String[] target) {
        NSObject[] items = array.getArray();
        // Same bound as fillInts: extra items are skipped and unfilled slots keep their values.
        for (int i = 0; i < items.length && i < target.length; i++) {
            target[i] = PlistReader.readString(items[i]);
        }
    }

    public static void fillStringArray(NSArray array, String[] target) {
        fillStrings(array, target);
    }

    public static void fillSparseIntArray(NSDictionary dict, SparseIntArray target) {
        PlistReader.fillSparseIntArray(dict, target);
    }
}
