/*
 * Keeps the active user's data as a JSON string under the active_user_data key, while user info
 * comes from the store's separate active-user JSON. loadData and saveData give the UserStore base
 * its read-modify-write pair, and unreadable text loads as an empty object.
 */
package app.userdata;

import util.JsonUtils;
import util.DataUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prefs.PreferenceStore;

public class ActiveUserStore extends UserStore {
    public ActiveUserStore(PreferenceStore storage) {
        super(storage);
    }

    @Override
    protected void reset() {
        // Clears the active user, then empties both the data string and the stored JSON array, so
        // later loads start from an empty object.
        this.storage.clearActiveUser();
        this.storage.putString("active_user_data", "{}");
        this.storage.putJsonArray(new JSONArray());
    }

    @Override
    protected JSONObject loadData() throws JSONException {
        String str = this.storage.getString("active_user_data");
        // A blank or corrupt entry loads as {} instead of being handed to the JSONObject
        // constructor.
        if(DataUtils.isEmptyString(str) || !JsonUtils.isValidJson(str)) {
            str = "{}";
        }

        return new JSONObject(str);
    }

    @Override
    public Map getUserInfo() {
        return JsonUtils.toStringMap(this.storage.getActiveUserJson());
    }

    @Override
    protected boolean isPersistent() {
        return true;
    }

    @Override
    protected boolean hasUser() {
        Map user = this.getUserInfo();
        // Both entries are cast to String, and a user counts as present when either one passes
        // isAnyNotEmpty.
        return DataUtils.isAnyNotEmpty((String)user.get("userId"), (String)user.get("userEmail"));
    }

    @Override
    protected boolean matchesUser(Map data) {
        Map userData = this.getUserInfo();
        // An empty stored map never matches, even when data is also empty.
        return DataUtils.isNotEmptyMap(userData) && userData.equals(data);
    }

    @Override
    protected void saveData(JSONObject data) {
        this.storage.putString("active_user_data", data.toString());
    }
}
