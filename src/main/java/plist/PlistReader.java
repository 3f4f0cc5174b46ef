/*
 * Static helpers that pull typed values out of dd-plist objects. Every keyed reader first goes
 * through get, which treats a null dictionary like a missing key, then hands the value to a
 * private converter that returns the caller's default when the value is missing or of the wrong
 * kind. The read and get names, like the add, fill and to pairs, are aliases that share one
 * implementation. Object readers leave creating and filling each instance to the caller's decoder,
 * and toJava turns nested arrays and dictionaries into Lists and HashMaps recursively.
 */
package plist;

import android.util.SparseIntArray;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values out of property-list objects. Every reader takes a default that is returned
 * when the key is absent or its value cannot be read as the wanted type. Numbers may also come as
 * numeric strings, and strings may come as numbers.
 */
public final class PlistReader {

    /** Creates and fills objects of one type from plist dictionaries. */
    public interface ObjectDecoder {
        /**
         * Element class for the result array of getObjectArray when no default array is passed.
         */
        Class getType();

        Object create();

        void decode(Object object, NSObject plist);
    }

    /** Creates and fills one object stored under a key. */
    public interface FieldDecoder {
        Object create();

        void decode(Object object, NSObject plist);
    }

    private PlistReader() {
    }

    // ---- single values -------------------------------------------------------------------

    public static int getInt(NSDictionary dict, String key, int def) {
        // A value " 42 " gives 42, "4.7" gives 4 through the double fallback in toInt, and "abc"
        // or a missing key gives def.
        return toInt(get(dict, key), def);
    }

    /**
     * Same result as getInt.
     */
    public static int readInt(NSDictionary dict, String key, int def) {
        return getInt(dict, key, def);
    }

    public static double getDouble(NSDictionary dict, String key, double def) {
        NSObject o = get(dict, key);
        // Only numbers and numeric strings are read; a boolean string such as "yes" or a date
        // gives def.
        if (o instanceof NSNumber) {
            return ((NSNumber) o).doubleValue();
        }
        if (o instanceof NSString) {
            try {
                // The string is trimmed first, so " 2.5 " parses to 2.5.
                return Double.parseDouble(((NSString) o).getContent().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static boolean getBoolean(NSDictionary dict, String key, boolean def) {
        NSObject o = get(dict, key);
        // Strings "true", "yes" and "1" read as true and "false", "no" and "0" as false, the words
        // in any case; anything else, such as "maybe", gives def.
        return o == null ? def : toBoolean(o, def);
    }

    public static boolean readBoolean(NSDictionary dict, String key, boolean def) {
        return getBoolean(dict, key, def);
    }

    public static String getString(NSDictionary dict, String key, String def) {
        NSObject o = get(dict, key);
        // Numbers come back as text: integer 7 gives "7" and 2.5 gives "2.5". Only a missing key
        // or an array, dictionary, date or data value gives def.
        String s = toStringValue(o);
        return s == null ? def : s;
    }

    public static String readString(NSObject o) {
        // Unlike the keyed readers there is no default: the result is null when o is neither a
        // string nor a number.
        return toStringValue(o);
    }

    public static String readString(NSDictionary dict, String key, String def) {
        return getString(dict, key, def);
    }

    public static Date getDate(NSDictionary dict, String key, Date def) {
        // Only NSDate values are read; a date sent as a string or a number gives def.
        Date d = toDate(get(dict, key));
        return d == null ? def : d;
    }

    public static Date readDate(NSDictionary dict, String key, Date def) {
        return getDate(dict, key, def);
    }

    /** A decimal sent as an unscaled integer (number or string) under one key and its scale under another. */
    public static BigDecimal readDecimal(NSDictionary dict, String unscaledKey, String scaleKey, BigDecimal def) {
        NSObject o = get(dict, unscaledKey);
        BigInteger unscaled = null;
        if (o instanceof NSNumber) {
            // longValue truncates a fractional number, so 12.9 becomes 12.
            unscaled = BigInteger.valueOf(((NSNumber) o).longValue());
        } else if (o instanceof NSString) {
            try {
                // A string may hold an unscaled value beyond the long range, since BigInteger has
                // no size limit.
                unscaled = new BigInteger(((NSString) o).getContent().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        // Reached when the key is missing or holds something other than a number or a string.
        if (unscaled == null) {
            return def;
        }
        // A missing scale counts as 0. Unscaled 12345 with scale 2 gives 123.45, and a negative
        // scale multiplies by a power of ten, so 12 with scale -3 gives 12000.
        return new BigDecimal(unscaled, getInt(dict, scaleKey, 0));
    }

    public static BigDecimal readBigDecimal(NSDictionary dict, String unscaledKey, String scaleKey, BigDecimal def) {
        return readDecimal(dict, unscaledKey, scaleKey, def);
    }

    // ---- arrays ---------------------------------------------------------------------------

    public static int[] getIntArray(NSDictionary dict, String key, int[] def) {
        NSObject o = get(dict, key);
        if (!(o instanceof NSArray)) {
            return def;
        }
        NSObject[] items = ((NSArray) o).getArray();
        int[] result = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            // An unreadable element becomes 0 instead of failing the whole array, so [1, "x", "3"]
            // gives {1, 0, 3}.
            result[i] = toInt(items[i], 0);
        }
        return result;
    }

    public static int[] readIntArray(NSDictionary dict, String key, int[] def) {
        return getIntArray(dict, key, def);
    }

    public static String[] getStringArray(NSDictionary dict, String key, String[] def) {
        NSObject o = get(dict, key);
        if (!(o instanceof NSArray)) {
            return def;
        }
        NSObject[] items = ((NSArray) o).getArray();
        String[] result = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // Elements that are neither strings nor numbers become null entries in the result.
            result[i] = toStringValue(items[i]);
        }
        return result;
    }

    public static String[] readStringArray(NSDictionary dict, String key, String[] def) {
        return getStringArray(dict, key, def);
    }

    /** Decodes each dictionary of the array under key into a new object of the decoder's type. */
    public static Object[] getObjectArray(NSDictionary dict, String key, ObjectDecoder decoder, Object[] def) {
        NSObject o = get(dict, key);
        if (!(o instanceof NSArray)) {
            return def;
        }
        NSObject[] items = ((NSArray) o).getArray();
        // A default array's component type takes priority over decoder.getType(). If the decoder's
        // objects do not fit that component type, storing them throws ArrayStoreException.
        Class type = def != null ? def.getClass().getComponentType() : decoder.getType();
        Object[] result = (Object[]) Array.newInstance(type, items.length);
        for (int i = 0; i < items.length; i++) {
            // A new object is created for every element, and each element is passed to decode
            // whatever its kind, so the decoder must cope with values that are not dictionaries.
            Object object = decoder.create();
            decoder.decode(object, items[i]);
            result[i] = object;
        }
        return result;
    }

    /** Decodes the value under key into a new object, or returns the default when absent. */
    public static Object readObject(NSDictionary dict, String key, FieldDecoder decoder, Object def) {
        NSObject o = get(dict, key);
        // Any value that is present, of any kind, is decoded; only an absent key gives def, unlike
        // the typed readers.
        if (o == null) {
            return def;
        }
        Object object = decoder.create();
        decoder.decode(object, o);
        return object;
    }

    /** The array's values as plain Java objects. */
    public static List<Object> readArray(NSArray array) {
        return convertArray(array);
    }

    public static List<Object> convertArray(NSArray array) {
        // Sized from count() up front, so the list does not need to grow while it is filled.
        List<Object> list = new ArrayList<>(array.count());
        addToList(array, list);
        return list;
    }

    /** Appends the array's values, as plain Java objects, to the list. */
    public static void fillList(NSArray array, List list) {
        for (NSObject item : array.getArray()) {
            // Nested arrays and dictionaries are converted recursively through toJava, so the list
            // holds only plain Java objects.
            list.add(toJava(item));
        }
    }

    public static void addToList(NSArray array, List list) {
        fillList(array, list);
    }

    public static void readIntoList(NSArray array, List list) {
        fillList(array, list);
    }

    /** Puts the dictionary's entries, as plain Java objects, into the map. */
    public static void fillMap(NSDictionary dict, Map map) {
        for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
            // Keys already in the map are overwritten, and entries that are not in dict stay
            // untouched.
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
    }

    /** Puts the dictionary's int entries (keys are decimal ints) into the array. */
    public static void fillSparseIntArray(NSDictionary dict, SparseIntArray array) {
        for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
            try {
                // Keys are trimmed before parsing, so " 12 " mapped to "5" stores 12 → 5, while a
                // key "abc" is skipped and a value that cannot be read stores 0. If two keys parse
                // to the same int, such as "7" and " 7", the one iterated later wins.
                array.put(Integer.parseInt(entry.getKey().trim()), toInt(entry.getValue(), 0));
            } catch (NumberFormatException e) {
                // keys that are not ids are skipped
            }
        }
    }

    public static void readSparseIntArray(NSDictionary dict, SparseIntArray array) {
        fillSparseIntArray(dict, array);
    }

    // ---- conversions ----------------------------------------------------------------------

    public static int toInt(NSObject o) {
        // Public form that uses 0 as the default for a missing or unreadable value.
        return toInt(o, 0);
    }

    private static int toInt(NSObject o, int def) {
        if (o instanceof NSNumber) {
            // A fractional NSNumber goes through intValue, which may drop the fraction.
            return ((NSNumber) o).intValue();
        }
        if (o instanceof NSString) {
            String s = ((NSString) o).getContent().trim();
            try {
                // Integer parsing is tried first so large whole numbers keep full precision. The
                // double fallback accepts "3.9" or "1e3" and truncates toward zero, so "-3.9"
                // gives -3, and the cast clamps values outside the int range to Integer.MIN_VALUE
                // or Integer.MAX_VALUE.
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                try {
                    return (int) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }
        return def;
    }

    public static Integer toInteger(NSObject o) {
        // Gives null for anything but a number or a string, yet an unparseable string still gives
        // 0, not null.
        if (o instanceof NSNumber || o instanceof NSString) {
            return Integer.valueOf(toInt(o, 0));
        }
        return null;
    }

    public static int readInteger(NSObject o) {
        return toInt(o, 0);
    }

    public static int readIntValue(NSObject o) {
        return toInt(o, 0);
    }

    public static boolean toBoolean(NSObject o) {
        return toBoolean(o, false);
    }

    private static boolean toBoolean(NSObject o, boolean def) {
        if (o instanceof NSNumber) {
            // For a number, boolValue decides; strings follow the word rules below.
            return ((NSNumber) o).boolValue();
        }
        if (o instanceof NSString) {
            String s = ((NSString) o).getContent().trim();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1")) {
                return true;
            }
            if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0")) {
                return false;
            }
        }
        return def;
    }

    private static String toStringValue(NSObject o) {
        if (o instanceof NSString) {
            return ((NSString) o).getContent();
        }
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            // Whole numbers are printed through long, so they have no ".0": integer 5 gives "5",
            // while a real 5.0 gives "5.0".
            if (n.isInteger()) {
                return Long.toString(n.longValue());
            }
            if (n.isBoolean()) {
                return Boolean.toString(n.boolValue());
            }
            return Double.toString(n.doubleValue());
        }
        return null;
    }

    private static Date toDate(NSObject o) {
        if (o instanceof NSDate) {
            return ((NSDate) o).getDate();
        }
        return null;
    }

    /** The value as a plain Java object: Integer (Long when too large), Double, Boolean, String, Date, byte[], List or Map. */
    private static Object toJava(NSObject o) {
        if (o == null) {
            return null;
        }
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            // A boolean NSNumber becomes a Boolean, not a number.
            if (n.isBoolean()) {
                return n.boolValue();
            }
            if (n.isInteger()) {
                long l = n.longValue();
                // Values that fit an int become Integer, so 42 is an Integer while 3000000000
                // stays a Long.
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            }
            return n.doubleValue();
        }
        if (o instanceof NSString) {
            return ((NSString) o).getContent();
        }
        if (o instanceof NSDate) {
            return ((NSDate) o).getDate();
        }
        if (o instanceof NSData) {
            return ((NSData) o).bytes();
        }
        if (o instanceof NSArray) {
            // Recurses through convertArray, so any depth of nesting is converted.
            return convertArray((NSArray) o);
        }
        if (o instanceof NSDictionary) {
            // A nested dictionary becomes a new HashMap filled through fillMap, which calls back
            // into toJava for each value.
            Map<String, Object> map = new HashMap<>();
            fillMap((NSDictionary) o, map);
            return map;
        }
        // Any other kind of NSObject falls back to the library's own toJavaObject conversion.
        return o.toJavaObject();
    }

    private static NSObject get(NSDictionary dict, String key) {
        // Because a null dictionary is treated like a missing key, every keyed reader returns its
        // default here instead of throwing.
        return dict == null ? null : dict.get(key);
    }
}
