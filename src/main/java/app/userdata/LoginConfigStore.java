/*
 * Reads user_login_config as a JSON string, using an empty string when it is absent, and matches
 * when isSamePrivacy accepts data against that parsed config.
 */
package app.userdata;

import util.JsonUtils;

import java.util.Map;

import prefs.PreferenceStore;

public class LoginConfigStore extends ConfigBackedStore {
    public LoginConfigStore(PreferenceStore storage) {
        super(storage);
    }

    @Override
    protected boolean matchesUser(Map data) {
        Map loginConfig = JsonUtils.toMap((String)this.getConfigValue("user_login_config", ""));
        return PrivacyComparator.isSamePrivacy(data, loginConfig);
    }
}
