/*
 * Static one-line delegates to PlistConverter that turn int arrays, string arrays and sparse
 * arrays into property-list values.
 */
package com.dorrefen.bk.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import app.util.PlistConverter;

/**
 * Turns model arrays back into property-list objects (int keys become decimal-string keys);
 * null stays null.
 */
public final class PlistArrays {

    private PlistArrays() {
    }

    public static NSArray wrapInts(int[] values) {
        return PlistConverter.intArrayToNSArray(values);
    }

    public static NSArray wrapStrings(String[] values) {
        return PlistConverter.objectArrayToNSArray(values);
    }

    public static NSDictionary wrapSparseIntArray(SparseIntArray values) {
        return PlistConverter.sparseIntArrayToNSDictionary(values);
    }

    public static NSDictionary wrapSparseArray(SparseArray<SparseIntArray> values) {
        return PlistConverter.sparseArrayToNSDictionary(values);
    }

    /**
     * The toPlistArray overloads call the same converters as wrapSparseIntArray and wrapStrings.
     * The SparseIntArray form returns an NSDictionary.
     */
    public static NSDictionary toPlistArray(SparseIntArray values) {
        return PlistConverter.sparseIntArrayToNSDictionary(values);
    }

    public static NSArray toPlistArray(String[] values) {
        return PlistConverter.objectArrayToNSArray(values);
    }
}
