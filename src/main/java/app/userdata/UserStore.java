/*
 * Base for preference-backed user stores: subclasses supply loading, saving, user info and
 * matching, and the base builds on them. getConfigValue reads one key from the loaded JSON, and
 * putValue rewrites the whole object with one key changed. filterIdentities pairs identity hashes
 * with stored user values.
 */
package app.userdata;

import util.DataUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceStore;

public abstract class UserStore {
    protected final PreferenceStore storage;

    protected UserStore(PreferenceStore storage) {
        this.storage = storage;
    }

    protected Map newEmptyMap() {
        return new HashMap();
    }

    // Maps each identity value found in ids to the user info value stored under the same key
    protected Map filterIdentities(Map ids) {
        // Empty ids give null, but missing user info gives an empty map. For example, user info
        // {userId: 42} with ids {userId: h1} yields {h1: 42}, and keys whose hash is blank are
        // skipped.
        if (DataUtils.isEmptyMap(ids)) {
            return null;
        } else {
            Map userIds = getUserInfo();
            if (DataUtils.isEmptyMap(userIds)) {
                return new HashMap();
            } else {
                Map hashes = new HashMap();
                for (String key : (Set<String>) userIds.keySet()) {
                    String hash = (String) ids.get(key);
                    if (DataUtils.isNotEmptyString(hash)) {
                        hashes.put(hash, userIds.get(key));
                    }
                }

                return hashes;
            }
        }
    }

    protected Object getConfigValue(String key, Object fallback) {
        Object val = null;

        try {
            val = this.loadData().opt(key);
        } catch (Exception ex) {
            // unreadable data falls back to the default below
        }

        // opt gives null for a missing key, and a failed load also leaves val null, so both cases
        // return fallback; a stored JSON null comes back as JSONObject.NULL instead.
        if (val == null) {
            val = fallback;
        }

        return val;
    }

    public boolean isLocked() {
        return false;
    }

    protected abstract void reset();

    protected abstract JSONObject loadData() throws JSONException;

    protected void putValue(String key, Object value) {
        // Loads the current object first so that the other keys survive the save.
        try {
            JSONObject ex = this.loadData();
            ex.put(key, value);
            this.saveData(ex);
        } catch (Throwable error) {
            // Any failure, including JSONException, leaves as its original type without a throws
            // clause; the throw keyword only satisfies the compiler, since rethrow never returns.
            throw rethrow(error);
        }

    }

    public abstract Map getUserInfo();

    abstract boolean isPersistent();

    abstract boolean hasUser();

    protected abstract boolean matchesUser(Map data);

    protected abstract void saveData(JSONObject data);

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
