/*
 * Wraps one SharedPreferences instance. Every write goes through edit() and apply(), which updates
 * the in-memory value at once and writes it to disk in the background.
 */
package prefs;

import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Key-value storage of the user stores, kept in one SharedPreferences file: plain strings, the
 * anonymous and the active user as JSON text, and one JSON array.
 */
public class PreferenceStore {

    private static final String KEY_ANON_USER = "anon_user";
    private static final String KEY_ACTIVE_USER = "active_user";
    private static final String KEY_JSON_ARRAY = "json_array";

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key) {
        // Gives null when the key has never been written.
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getAnonUserJson() {
        // A missing user reads as the JSON text "{}" rather than null, so the result can always be
        // parsed as a JSON object.
        return preferences.getString(KEY_ANON_USER, "{}");
    }

    public void putUserJson(String json) {
        // Writes the anonymous-user key, which is the key getAnonUserJson reads.
        preferences.edit().putString(KEY_ANON_USER, json).apply();
    }

    public void clearAnonUser() {
        preferences.edit().remove(KEY_ANON_USER).apply();
    }

    public String getActiveUserJson() {
        return preferences.getString(KEY_ACTIVE_USER, "{}");
    }

    public void clearActiveUser() {
        preferences.edit().remove(KEY_ACTIVE_USER).apply();
    }

    public void putJsonArray(JSONArray array) {
        // Stored as the array's JSON text; each call replaces the array stored before.
        preferences.edit().putString(KEY_JSON_ARRAY, array.toString()).apply();
    }
}
