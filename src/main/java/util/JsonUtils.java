/*
 * Turns JSON text into plain HashMaps and ArrayLists with org.json. The public methods parse the
 * text, and the private toMap, toList and convert recurse through nested objects and arrays, so
 * the result holds no org.json types. Null, empty or unparsable text gives a new empty map or list
 * instead of an exception.
 */
package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts JSON text into maps and lists (nested objects and arrays become maps and lists too).
 * Text that is not valid JSON gives an empty result.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static boolean isValidJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            // Returns true only when the text starts with an object or an array; a lone scalar
            // such as 5 or "a" gives false.
            Object value = new JSONTokener(json).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    public static Map toMap(String json) {
        // Null and empty text skip parsing; text holding a JSON array also ends in the empty map,
        // because JSONObject rejects it.
        if (json == null || json.isEmpty()) {
            return new HashMap();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            return new HashMap();
        }
    }

    /** Like toMap, with every value turned into its text form. */
    public static Map toStringMap(String json) {
        Map map = toMap(json);
        Map<String, String> result = new HashMap<String, String>(map.size());
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            // Nested maps and lists become their toString form, and a JSON null keeps its key with
            // a null value.
            result.put(String.valueOf(key), value == null ? null : String.valueOf(value));
        }
        return result;
    }

    public static List toList(String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList();
        }
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            return new ArrayList();
        }
    }

    private static Map toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(object.get(key)));
        }
        return map;
    }

    private static List toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.get(i)));
        }
        return list;
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL becomes a real null, so callers never see the sentinel; numbers, strings
        // and booleans pass through as org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }
}
