/*
 * Converts Java lists and arrays and Android sparse arrays into plist NSArray and NSDictionary
 * values. Elements are converted one by one in index order, each passed through NSObject.wrap.
 * Every method returns null for a null input, and sparse-array keys become decimal strings to
 * serve as dictionary keys.
 */
package app.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.List;

public abstract class PlistConverter {
    public static NSArray listToNSArray(List<?> list) {
        if (list == null) {
            return null;
        }
        // The array is sized up front and filled by index, so it keeps the list's order and
        // length.
        NSArray value = new NSArray(list.size());
        int index = 0;
        while (index < list.size()) {
            value.setValue(index, NSObject.wrap(list.get(index)));
            index++;
        }
        return value;
    }

    public static NSArray intArrayToNSArray(int[] values) {
        if (values == null) {
            return null;
        }
        NSArray array = new NSArray(values.length);
        int index = 0;
        while (index < values.length) {
            array.setValue(index, NSObject.wrap(values[index]));
            index++;
        }
        return array;
    }

    public static NSArray objectArrayToNSArray(Object[] values) {
        if (values == null) {
            return null;
        }
        NSArray array = new NSArray(values.length);
        int index = 0;
        while (index < values.length) {
            array.setValue(index, NSObject.wrap(values[index]));
            index++;
        }
        return array;
    }

    /**
     * Builds a two-level dictionary in which each outer key maps to its inner SparseIntArray,
     * converted by sparseIntArrayToNSDictionary. Example: {5: {1: 10, 2: 20}} becomes {"5": {"1":
     * 10, "2": 20}}.
     */
    public static NSDictionary sparseArrayToNSDictionary(SparseArray<SparseIntArray> values) {
        if (values == null) {
            return null;
        }
        NSDictionary dictionary = new NSDictionary();
        int index = 0;
        while (index < values.size()) {
            int habitatId = values.keyAt(index);
            SparseIntArray habitatScores = values.valueAt(index);
            // A null inner array makes the helper return null, and that null is what gets passed
            // to put.
            dictionary.put(String.valueOf(habitatId), sparseIntArrayToNSDictionary(habitatScores));
            index++;
        }
        return dictionary;
    }

    public static NSDictionary sparseIntArrayToNSDictionary(SparseIntArray values) {
        if (values == null) {
            return null;
        }
        NSDictionary dictionary = new NSDictionary();
        int index = 0;
        while (index < values.size()) {
            dictionary.put(String.valueOf(values.keyAt(index)), NSObject.wrap(values.valueAt(index)));
            index++;
        }
        return dictionary;
    }
}
