package app.userdata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceStore;

/**
 * A user store whose user is its stored config object ("login_config_data"); subclasses decide
 * when a given user counts as the stored one.
 */
public abstract class ConfigBackedStore extends UserStore {

    private static final String KEY = "login_config_data";

    protected ConfigBackedStore(PreferenceStore storage) {
        super(storage);
    }

    @Override
    protected void reset() {
        this.storage.putString(KEY, "{}");
    }

    @Override
    protected JSONObject loadData() throws JSONException {
        String str = this.storage.getString(KEY);
        return new JSONObject(str == null || str.isEmpty() ? "{}" : str);
    }

    @Override
    public Map getUserInfo() {
        Map result = new HashMap();
        try {
            JSONObject data = loadData();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, data.optString(key));
            }
        } catch (JSONException e) {
            // unreadable data counts as no user
        }
        return result;
    }

    @Override
    boolean isPersistent() {
        return true;
    }

    @Override
    boolean hasUser() {
        return !getUserInfo().isEmpty();
    }

    @Override
    protected void saveData(JSONObject data) {
        this.storage.putString(KEY, data.toString());
    }
}
