/*
 * Anonymous-user counterpart of the active store: its data string sits under anon_user_data, and
 * its user info comes from the anonymous user JSON. reset does nothing, so clearing goes through
 * clearAll, which follows the same steps as the active store's reset.
 */
package app.userdata;

import util.JsonUtils;
import util.DataUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceStore;

public class AnonUserStore extends UserStore {
    public AnonUserStore(PreferenceStore storage) {
        super(storage);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected JSONObject loadData() throws JSONException {
        String str = this.storage.getString("anon_user_data");
        if(DataUtils.isEmptyString(str) || !JsonUtils.isValidJson(str)) {
            str = "{}";
        }

        return new JSONObject(str);
    }

    @Override
    public Map getUserInfo() {
        return JsonUtils.toStringMap(this.storage.getAnonUserJson());
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    protected boolean hasUser() {
        // Presence depends on the userId entry alone.
        return DataUtils.isAnyNotEmpty((String)this.getUserInfo().get("userId"), "");
    }

    @Override
    protected boolean matchesUser(Map data) {
        Map userData = JsonUtils.toStringMap(this.storage.getAnonUserJson());
        // Reads the anonymous JSON directly, the same source getUserInfo uses, and an empty map
        // never matches.
        return DataUtils.isNotEmptyMap(userData) && userData.equals(data);
    }

    @Override
    protected void saveData(JSONObject data) {
        this.storage.putString("anon_user_data", data.toString());
    }

    public void clearAll() {
        this.storage.clearAnonUser();
        this.storage.putString("anon_user_data", "{}");
        this.storage.putJsonArray(new JSONArray());
    }

    public void saveUser(JSONObject ds) {
        // Writes through putUserJson, which is a different entry from the anon_user_data string
        // that saveData fills.
        this.storage.putUserJson(ds.toString());
    }

    public boolean isUserInfoPresent() {
        // True when the anonymous user info map is non-empty, whatever keys it holds.
        return DataUtils.isNotEmptyMap(this.getUserInfo());
    }
}
