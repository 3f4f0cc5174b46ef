package app.util;

/**
 * Look-ups in the id arrays the server sends as strings.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static boolean contains(String[] array, String value) {
        if (array == null) {
            return false;
        }
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
