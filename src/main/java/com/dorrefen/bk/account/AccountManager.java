package com.dorrefen.bk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.google.GoogleLoginHandler;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.engine.net.NetworkClientCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import game.achievements.api.AchievementProvider;

import pelnefen.UnitCountMap;

import app.pelnefen.PlayerProfile;

import presenter.DialogPresenter;

import app.support.HelpshiftBridge;

import tos.TermsOfService;

import app.util.ActivityUtils;
import app.util.HashUtils;
import util.Reporting;
import app.util.Strings;

public class AccountManager implements AchievementProvider {
    /**
     * Specifies the type of an account
     *
     */
    public enum Type {
        DEVICE {
            @Override
            public String getDisplayName(AccountManager accountManager) {
                return accountManager.getDeviceId();
            }

            @Override
            public int getTitleResId() {
                return R.string.login_id;
            }

            @Override
            public Map buildRequestParams(AccountManager accountManager) {
                Map params = new HashMap(3);

                params.put("deviceId", accountManager.getDeviceId());
                params.put("login", accountManager.getDeviceId());
                params.put("password", accountManager.getPassword());

                return params;
            }

            @Override
            public String getAccountId(AccountManager accountManager) {
                return null;
            }
        },
        EMAIL {
            @Override
            public String getDisplayName(AccountManager accountManager) {
                return getPrefs(accountManager).getString(LAST_LOGIN, "");
            }

            @Override
            public int getTitleResId() {
                return R.string.email;
            }

            @Override
            public Map buildRequestParams(AccountManager accountManager) {
                Map params = new HashMap(3);

                params.put("deviceId", accountManager.getDeviceId());
                params.put("login", accountManager.getLogin());
                params.put("password", accountManager.getPassword());

                return params;
            }

            @Override
            public String getAccountId(AccountManager accountManager) {
                return null;
            }
        },
        FACEBOOK {
            @Override
            public String getDisplayName(AccountManager accountManager) {
                return getPrefs(accountManager).getString(LAST_FACEBOOK_NAME, "");
            }

            @Override
            public int getTitleResId() {
                return R.string.facebook;
            }

            @Override
            public Map buildRequestParams(AccountManager accountManager) {
                Map params = new HashMap(2);

                params.put("deviceId", accountManager.getDeviceId());
                params.put("facebookAccessToken", accountManager.getFacebookToken());

                return params;
            }

            @Override
            public String getAccountId(AccountManager accountManager) {
                return getPrefs(accountManager).getString(LAST_FACEBOOK_ID, null);
            }
        },
        GOOGLEPLUS {
            @Override
            public String getDisplayName(AccountManager accountManager) {
                return getPrefs(accountManager).getString(LAST_GOOGLE_PLUS_NAME, "");
            }

            @Override
            public int getTitleResId() {
                return R.string.google_plus;
            }

            @Override
            public Map buildRequestParams(AccountManager accountManager) {
                Map params = new HashMap(2);

                params.put("deviceId", accountManager.getDeviceId());
                params.put("googleAccessToken", accountManager.getGooglePlusToken());

                return params;
            }

            @Override
            public String getAccountId(AccountManager accountManager) {
                return getPrefs(accountManager).getString(LAST_GOOGLE_PLUS_ID, null);
            }
        };

        public abstract String getDisplayName(AccountManager accountManager);

        public abstract int getTitleResId();

        public abstract Map buildRequestParams(AccountManager accountManager);

        public abstract String getAccountId(AccountManager accountManager);
    }

    private static final String LAST_LOGIN = "account-login";

    private static final String LAST_PASSWORD = "account-password";

    private static final String LAST_DEVICE_ID = "account-device_id";

    private static final String LAST_FACEBOOK_TOKEN = "account-facebook-token";

    private static final String LAST_FB_EMAIL = "account-fb-email";

    private static final String LAST_FACEBOOK_NAME = "account-facebook-name";

    private static final String LAST_FACEBOOK_ID = "account-facebook-id";

    private static final String LAST_GOOGLE_PLUS_TOKEN = "account-googleplus-token";

    private static final String LAST_GOOGLE_PLUS_ID = "account-googleplus-id";

    private static final String LAST_GOOGLE_PLUS_NAME = "account-googleplus-name";

    private static final String LOGIN_TYPE = "account-type";

    // account fields
    private static final String FACEBOOK_WORLD_ENABLED = "facebook-world-enabled";

    private static final String GOOGLE_PLUS_WORLD_ENABLED = "googleplus-world-enabled";

    private static final String LAST_WORLD = "last-world";
    private static final String AUTH_TOKEN = "auth-token";

    private static final String AD_ID = "AdId";

    private static final String AD_LIMITED = "Limited";

    private static final String HIGHLIGHTED_HABITATS = "account-highlighted-habitats";

    private static final String SELECTED_HABITAT_FOR_WORLD = "selected_habitat_for_world_";

    private static final String HIGHLIGHTED_HABITATS_FOR_WORLD = "highlighted_habitats_for_world_";

    private static final String HABITAT_MISSIONS = "habitat-missions_";

    private static final String SELECTED_HABITAT = "account-selected-habitat";

    private static final String FIRST_START = "account-first_start";
    private static final String FIRST_START_PER_VERSION = "account-first-start-per-version";

    private static final String MISSION_SELECTION_MODE = "mission_selection_mode_";

    private static final String REJECTED_WORLDS = "rejected-worlds#";

    private static final String GUEST_ACCOUNT_EXPIRATION_DATE = "guest-account-expiration-date";

    /**
     * An account listener can be used to get notified if the account
     * manager is ready returning accounts.
     */
    public interface AccountListener {

        /**
         * Will be called if the account manager is ready
         */
        public void onReady();
    }

    private final BkContext context;

    private final SharedPreferences prefs;

    private UnitCountMap ageVerification = null;

    private List listeners = new ArrayList();

    private boolean ready = false;

    private Account account;

    public AccountManager(BkContext context) {
        this.context = context;
        this.prefs = context.getAccountPreferences();
        account = createDeviceAccount();
    }

    /**
     * Loads the UUID from the preferences or creates it.
     *
     * @return the UUID
     */
    private String loadOrCreateUuid() {
        String uuid;
        // Guards the read-then-create step so two callers cannot each generate and store a
        // different uuid.
        synchronized (this) {
            uuid = prefs.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = ActivityUtils.getDeviceId(this.context);
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /**
     * Moves a per-world selected habitat from the old account-preferences key into the
     * "Highlighted" store under the player/world key. It returns -1 when nothing was stored.
     */
    private int migrateSelectedHabitat() {
        Integer worldId = context.profileManager.getCurrentProfile().numericId;
        int habitatId = prefs.getInt(SELECTED_HABITAT_FOR_WORLD + worldId, -1);
        if (habitatId >= 0) {
            prefs.edit().remove(SELECTED_HABITAT_FOR_WORLD + worldId).apply();
            saveSelectedHabitat(habitatId);
        }
        return habitatId;
    }

    private void saveSelectedHabitat(int habitatId) {
        SharedPreferences.Editor editor = getNamedPreferences(context, "Highlighted")
                .edit();

        String key = buildWorldKey(SELECTED_HABITAT);
        if (habitatId >= 0) {
            editor.putInt(key, habitatId);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    static SharedPreferences getPrefs(AccountManager accountManager) {
        return accountManager.prefs;
    }

    /**
     * An old per-version flag is turned into the single first-start flag set to false. Installs
     * that already had it are then never treated as first start again.
     */
    private void migrateFirstStartFlag() {
        if (prefs.contains(FIRST_START_PER_VERSION)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(FIRST_START_PER_VERSION);
            editor.putBoolean(FIRST_START, false);
            editor.apply();
        }
    }

    private Account createDeviceAccount() {
        String uuid = loadOrCreateUuid();
        return new DeviceAccount(uuid, HashUtils.sha1Logged(uuid));
    }

    private String derivePassword(String deviceId) {
        return HashUtils.sha1(deviceId);
    }

    protected static SharedPreferences getNamedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * @return the detail level the political map tiles are drawn with.
     */
    public int getMapSettings() {
        return prefs.getInt("map-detail-level", 1);
    }

    /**
     * @return The acceptance date in the request parameter key value format
     */
    public Map getAcceptanceParams() {
        Date date = TermsOfService.getAcceptanceDate(prefs);
        Map params = new HashMap(1);
        if (date != null) {
            params.put("tosAcceptanceDate",
                    String.valueOf(date.getTime()));
        }
        return params;
    }

    public Map getAgeParams() {
        Map params = new HashMap();
        if (ageVerification != null) {
            params.put("ageLower",
                    String.valueOf(ageVerification.getAgeLower()));
            params.put("ageUpper",
                    String.valueOf(ageVerification.getAgeUpper()));
            params.put("installId",
                    String.valueOf(ageVerification.getInstallId()));
            params.put("userStatus",
                    String.valueOf(ageVerification.getUserStatus()));
            Date approvalDate = ageVerification.getApprovalDate();
            params.put("approvalDate", String.valueOf(
                    approvalDate != null ? approvalDate.getTime() : null));
        }

        return params;
    }

    /**
     * Checks if it is the first start and saves the device credentials.
     */
    public void checkFirstStart() {
        migrateFirstStartFlag();
        // A missing flag counts as first start, so a fresh install writes the device credentials
        // once.
        boolean firstStart = prefs.getBoolean(FIRST_START, true);
        if (firstStart) {
            //Create a Device Account for first start.
            saveDeviceCredentials(context);
        }
    }

    /**
     * Returns the facebook login setting
     *
     * @return true if the facebook login is enabled in the resources.
     */
    public boolean isFacebookLoginEnabled() {
        return context.getResources().getBoolean(R.bool.facebook_login_enabled);
    }

    public boolean isFacebookLoginActive() {
        return isFacebookWorldEnabled() && isFacebookLoginEnabled();
    }

    /**
     * @return Returns true if facebook login is enabled for the world, false
     * otherwise.
     */
    boolean isFacebookWorldEnabled() {
        return prefs.getBoolean(FACEBOOK_WORLD_ENABLED, false);
    }

    /**
     * Returns the google plus login setting
     *
     * @return true if the google plus login is enabled in the resources.
     */
    public boolean isGooglePlusLoginEnabled() {
        return context.getResources().getBoolean(R.bool.google_plus_login_enabled);
    }

    public boolean isGooglePlusLoginActive() {
        return isGooglePlusWorldEnabled() && isGooglePlusLoginEnabled();
    }

    /**
     * @return Returns true if google plus login is enabled for the world, false
     * otherwise.
     */
    boolean isGooglePlusWorldEnabled() {
        return prefs.getBoolean(GOOGLE_PLUS_WORLD_ENABLED, false);
    }

    /**
     * @return the saved mission selection mode, false if none was saved.
     */
    public boolean isMissionSelectionMode() {
        return prefs.getBoolean(MISSION_SELECTION_MODE, false);
    }

    public String getRejectedWorlds() {
        String key = REJECTED_WORLDS + prefs.getString(LAST_LOGIN, null);
        return prefs.getString(key, "");
    }

    public MissionList loadHabitatMissions(Habitat habitat, MissionList availableMissions) {
        String key = HABITAT_MISSIONS + buildHabitatKey(habitat.getId());
        String missions = prefs.getString(key, "");

        if (!"".equals(missions)) {
            return MissionList.parse(missions, availableMissions, context.worldProvider.getCurrentWorld());
        }
        return new MissionList(0);
    }

    /**
     * Loads the highlighted habitats from the preferences
     * This method is used to extract the IDs from the old behaviour and migrate them to new model if necessary.
     *
     * @return Set of IDs
     */
    protected HashSet loadHighlightedHabitats() {
        PlayerProfile playerProfile = context.profileManager.getCurrentProfile();
        String savedHighlightedStars = prefs.getString(HIGHLIGHTED_HABITATS_FOR_WORLD + playerProfile.numericId, "");

        HashSet habitats = null;

        if (!"".equals(savedHighlightedStars)) {
            String[] ids = savedHighlightedStars.split("\\|");
            for (String id : ids) {
                // Ids that fail to parse become -1 and are skipped. For example "4|x|7" yields {4,
                // 7}.
                int habitatId = Strings.parseIntOr(id, -1);
                if (habitatId != -1) {
                    if (habitats == null)
                        habitats = new HashSet<>(ids.length);

                    habitats.add(habitatId);
                }
            }
            prefs.edit().remove(HIGHLIGHTED_HABITATS_FOR_WORLD + playerProfile.numericId).apply();
        }

        return habitats;
    }

    /**
     * Builds a player/world unique key with a habitat ID
     *
     * @param habitatId ID of the habitat
     * @return player/world unique key
     */
    public String buildHabitatKey(int habitatId) {
        return buildWorldKey(String.valueOf(habitatId));
    }

    /**
     * Builds a player/world constant conditional key from a base
     *
     * @param base string base for the key
     * @return player/world unique key
     */
    public String buildWorldKey(String base) {
        PlayerProfile playerProfile = context.profileManager.getCurrentProfile();
        String worldId = String.valueOf(context.worldProvider.getCurrentWorld().id);
        return playerProfile.id + "_" + worldId + "_" + base;
    }

    public void resetToDeviceAccount(GoogleLoginHandler googleLoginHandler) {
        String deviceId = prefs.getString(LAST_DEVICE_ID, null);
        // The device id is read back from the preferences rather than recomputed. The stored login
        // and password therefore match what saveDeviceCredentials wrote on first start.
        prefs.edit()
                .putString(LAST_LOGIN, deviceId)
                .putString(LAST_PASSWORD, derivePassword(deviceId))
                .putString(LOGIN_TYPE, AccountManager.Type.DEVICE.name())
                .remove(LAST_FACEBOOK_TOKEN)
                .remove(LAST_FACEBOOK_NAME)
                .remove(LAST_GOOGLE_PLUS_TOKEN)
                .remove(LAST_GOOGLE_PLUS_NAME)
                .remove(LAST_GOOGLE_PLUS_ID)
                .apply();


        // Ends the third-party session of the account being replaced. This must run before the
        // field is overwritten below, because the check reads the old account's type.
        if (account.getType() == 3) { // Facebook account
            LoginManager.getInstance().logOut();
        } else if (googleLoginHandler != null && account.getType() == 2) { // Google account
            googleLoginHandler.stop();
        }

        // The device account is rebuilt from the stored uuid and then persisted, so the in-memory
        // account and the preferences agree again.
        account = createDeviceAccount();
        saveAccount(account);
    }

    /**
     * Creates a device account
     *
     * @param context not used, the device id is retrieved with the manager's context
     */
    public void saveDeviceCredentials(BkContext context) {
        String deviceId = ActivityUtils.getDeviceId(this.context);
        String password = derivePassword(deviceId);

        //Reset all prefs to device account.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOGIN_TYPE, AccountManager.Type.DEVICE.name());

        editor.putString(LAST_DEVICE_ID, deviceId);
        editor.putString(LAST_LOGIN, deviceId);
        editor.putString(LAST_PASSWORD, password);
        editor.putString(LAST_DEVICE_ID, deviceId);
        editor.putBoolean(FIRST_START, false);

        editor.apply();
    }

    /**
     * Persists the given account in the preferences.
     */
    public void saveAccount(Account account) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOGIN_TYPE, account.getTypeKey());

        // Social accounts keep the device id as login, with its derived password, and store the
        // token separately. The server then also receives device credentials.
        if (account.getType() == 3) { // Facebook account
            FacebookAccount fbAccount = ((FacebookAccount) account);
            editor.putString(LAST_FACEBOOK_TOKEN, fbAccount.getToken());
            editor.putString(LAST_FACEBOOK_NAME, fbAccount.getName());
            editor.putString(LAST_FB_EMAIL, fbAccount.getEmail());
            editor.putString(LAST_FACEBOOK_ID, fbAccount.getFacebookId());
            String deviceId = prefs.getString(LAST_DEVICE_ID, null);
            editor.putString(LAST_LOGIN, deviceId);
            editor.putString(LAST_PASSWORD, derivePassword(deviceId));
        } else if (account.getType() == 2) { // Google account
            GoogleAccount ggAccount = ((GoogleAccount) account);
            editor.putString(LAST_GOOGLE_PLUS_TOKEN, ggAccount.getToken());
            editor.putString(LAST_GOOGLE_PLUS_NAME, ggAccount.getName());
            editor.putString(LAST_GOOGLE_PLUS_ID, ggAccount.getGoogleId());
            String deviceId = prefs.getString(LAST_DEVICE_ID, null);
            editor.putString(LAST_LOGIN, deviceId);
            editor.putString(LAST_PASSWORD, derivePassword(deviceId));
        } else {
            editor.putString(LAST_LOGIN, account.getName());
            editor.putString(LAST_PASSWORD, account.getPassword());

            if (account.getType() == 1) { // Email account
                // -1 marks "no expiration"; loadAccount reads the same sentinel back as a null
                // date.
                long expirationDate = -1;

                EmailAccount emailAccount = (EmailAccount) account;
                if (emailAccount.getExpirationDate() != null) {
                    expirationDate = emailAccount.getExpirationDate().getTime();
                }
                editor.putLong(GUEST_ACCOUNT_EXPIRATION_DATE, expirationDate);
            }
        }

        editor.apply();

        // sets the login id to the helpshift info.
        HelpshiftBridge.setUserId(account.getLoginId());
    }

    /**
     * Saves the given highlighted ids
     *
     * @param habitats habitats to be saved
     */
    public void saveHighlightedHabitats(Collection habitats) {
        String savedHighlightedHabitats = Strings.formatCollection(habitats);

        String key = buildWorldKey(HIGHLIGHTED_HABITATS);

        getNamedPreferences(context, "Highlighted").edit()
                .putString(key, savedHighlightedHabitats)
                .apply();

        if (context.session != null) {
            // Refresh cached highlighted habitats
            context.session.getMapCache().invalidate();
            context.session.getOwnerCache().invalidate();
        }
    }

    public void saveLastWorld(int world) {
        prefs.edit().putInt(LAST_WORLD, world).apply();
    }

    /** Same as {@link #saveLastWorld(int)}: the world to open at the next start. */
    public void setSelectedWorld(int world) {
        saveLastWorld(world);
    }

    public void setMissionSelectionMode(boolean isMissionSelectionMode) {
        prefs.edit().putBoolean(MISSION_SELECTION_MODE, isMissionSelectionMode).apply();
    }

    public void saveHabitatMissions(Habitat habitat, MissionList missions) {
        String key = HABITAT_MISSIONS + buildHabitatKey(habitat.getId());
        SharedPreferences.Editor editor = prefs.edit();
        if (missions == null || missions.isEmpty()) {
            editor.remove(key);
        } else {
            editor.putString(key, missions.serialize());
        }
        editor.apply();
    }

    public void saveRejectedWorlds(String rejectedWorlds) {
        String key = REJECTED_WORLDS + prefs.getString(LAST_LOGIN, null);
        prefs.edit().putString(key, rejectedWorlds).apply();
    }

    @Override
    public Map getAchievements() {
        return getAccountType().buildRequestParams(this);
    }

    public void saveHabitatSelection(Habitat habitat) {
        saveSelectedHabitat(habitat.getId());
    }

    /**
     * Sets the account and assigns the device id as its login id.
     */
    public void setAccount(Account account) {
        this.account = account;
        account.setLoginId(getDeviceId());
    }

    /**
     * Runs the listener now if the manager is ready, otherwise subscribes it
     * to receive a notification when the manager is ready
     */
    public void runWhenReady(AccountListener listener) {
        if (isReady()) {
            listener.onReady();
        } else {
            listeners.add(listener);
        }
    }

    /**
     * Sets the facebook world setting
     *
     * @param enabled - true if facebook login is enabled for the current world
     */
    public void setFacebookWorldEnabled(boolean enabled) {
        boolean oldFacebookWorldEnabled = isFacebookWorldEnabled();

        prefs.edit()
                .putBoolean(FACEBOOK_WORLD_ENABLED, enabled)
                .apply();
        // Only a change from enabled to disabled while logged in through Facebook drops back to
        // the device account.
        if (oldFacebookWorldEnabled && !enabled && AccountManager.Type.FACEBOOK.equals(getAccountType())) {
            resetToDeviceAccount(null);
            NetworkClientCommand command = new NetworkClientCommand(
                    "The Facebook session has been invalidated because the user has changed the password.");
            DialogPresenter.BUS.post(command);
        }
    }

    /**
     * Notifies the listeners that the AccountManager is ready to provide accounts.
     */
    public void notifyReady() {
        ready = true;
        List copyOfListeners = new ArrayList(listeners);
        listeners.clear();
        for (Iterator iterator = copyOfListeners.iterator(); iterator
                .hasNext(); ) {
            AccountListener listener = (AccountListener) iterator.next();
            listener.onReady();
        }
    }

    /**
     * Saves the device's ads id
     *
     * @param isLimited represent the limitations on the ad tracking
     */
    public void saveAdId(String adId, boolean isLimited, BkActivity activity) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AD_ID, adId);
        editor.putBoolean(AD_LIMITED, isLimited);
        editor.apply();

        BkSession session = context.session;
        if (session != null && session.isLoggedIn()) {
            context.tracker.update(activity, null);
        }
    }

    /**
     * Informs whether the AccountManager is ready to provide accounts or not.
     *
     * @return true - ready
     * false - not ready
     */
    public boolean isReady() {
        // Ready as soon as age verification has been set, since setAgeVerification always calls
        // notifyReady.
        return ageVerification != null || ready;
    }

    /**
     * Sets the google plus world setting
     *
     * @param enabled - true if google login is enabled for the current world
     */
    public void setGooglePlusWorldEnabled(GoogleLoginHandler googleLoginHandler, boolean enabled) {
        boolean oldGooglePlusWorldEnabled = isGooglePlusWorldEnabled();

        prefs.edit()
                .putBoolean(GOOGLE_PLUS_WORLD_ENABLED, enabled)
                .apply();
        // Only a change from enabled to disabled while logged in through Google drops back to the
        // device account.
        if (oldGooglePlusWorldEnabled && !enabled
                && AccountManager.Type.GOOGLEPLUS.equals(getAccountType())) {
            resetToDeviceAccount(googleLoginHandler);
            NetworkClientCommand command = new NetworkClientCommand(
                    "The Google account has been invalidated because the user has changed the password.");
            DialogPresenter.BUS.post(command);
        }
    }

    /**
     * Saves the Google+ token for the current account
     *
     * @param token google+ token
     */
    public void saveGooglePlusToken(String token) {
        prefs.edit().putString(LAST_GOOGLE_PLUS_TOKEN, token).apply();
    }

    /**
     * Reports the information about account and world.
     *
     * @param playerId   player id
     * @param worldId    world id
     * @param worldName  world name
     */
    public void reportAccountInfo(String playerId, String worldId, String worldName) {
        Map<String, String> accountInfo = new HashMap<>(4);
        accountInfo.put("Player ID", playerId);
        accountInfo.put("World ID", worldId);
        accountInfo.put("World Name", worldName);
        accountInfo.put("Account Type", account.getTypeName());

        Reporting.reportAccount(account, accountInfo);
    }

    /**
     * Sets the age verification for the player
     *
     * @param ageVerification age verification for the player
     */
    public void setAgeVerification(UnitCountMap ageVerification) {
        this.ageVerification = ageVerification;
        notifyReady();
    }

    /**
     * Returns the account that was last set for the user
     *
     * @return The account the user has last chosen.
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Creates an account from the preferences.
     *
     * @return the account found in the preferences. Null when loading failed or
     * the device account was saved in the preferences.
     */
    public Account loadAccount() {
        Account account = null;

        boolean giveCredentialsBack = true;
        String type = prefs.getString(LOGIN_TYPE, null);

        if (type != null && !type.equalsIgnoreCase("DEVICE")) {
            if (type.equalsIgnoreCase("FACEBOOK")) {
                String token = prefs.getString(LAST_FACEBOOK_TOKEN, null);
                if (!TextUtils.isEmpty(token)) {
                    String fbName = prefs.getString(LAST_FACEBOOK_NAME, "");
                    String pw = prefs.getString(LAST_PASSWORD, "");
                    FacebookAccount fbAccount = new FacebookAccount(fbName, pw);
                    fbAccount.setEmail(prefs.getString(LAST_FB_EMAIL, null));
                    fbAccount.setFacebookId(prefs.getString(LAST_FACEBOOK_ID, null));
                    fbAccount.setToken(token);
                    account = fbAccount;
                    giveCredentialsBack = false;
                }
            } else if (type.equalsIgnoreCase("GOOGLEPLUS")) {
                String token = prefs.getString(LAST_GOOGLE_PLUS_TOKEN, null);
                if (!TextUtils.isEmpty(token)) {
                    String ggName = prefs.getString(LAST_GOOGLE_PLUS_NAME, "");
                    String pw = prefs.getString(LAST_PASSWORD, "");
                    String id = prefs.getString(LAST_GOOGLE_PLUS_ID, "");
                    GoogleAccount googleAccount = new GoogleAccount(ggName, pw);
                    googleAccount.setToken(token);
                    googleAccount.setGoogleId(id);
                    account = googleAccount;
                    giveCredentialsBack = false;
                }
            } else if (type.equalsIgnoreCase("EMAIL")) {
                String email = prefs.getString(LAST_LOGIN, "");
                String password = prefs.getString(LAST_PASSWORD, "");

                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    EmailAccount emailAccount = new EmailAccount(email, password);
                    long expiration = prefs.getLong(GUEST_ACCOUNT_EXPIRATION_DATE, -1);
                    BkDeviceDate expirationDate = null;
                    if (expiration != -1) {
                        expirationDate = BkDeviceDate.fromMillis(expiration);
                    }
                    emailAccount.setExpirationDate(expirationDate);
                    account = emailAccount;
                    giveCredentialsBack = false;
                }
            }
            if (giveCredentialsBack) {
                account = null;
            }
        }

        return account;
    }

    public Type getAccountType() {
        // An absent key falls back to DEVICE. A stored value that is not an enum constant name
        // makes valueOf throw.
        String name = prefs.getString(LOGIN_TYPE, Type.DEVICE.name());
        Type type = Type.valueOf(name);
        return context.getAccountAdapter().adaptType(type);
    }

    /**
     * Returns the default android device id that is required in various requests
     *
     * @return the default android device id
     */
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the device id
     *
     * @return the device id
     */
    public String getDeviceId() {
        String deviceId = prefs.getString(LAST_DEVICE_ID, "");
        return context.getAccountAdapter().adaptDeviceId(deviceId);
    }

    /**
     * Retrieves the device params as key/value map, ready to be sent to BK server.
     * The key is "deviceId"
     *
     * @return The map containing the parameters as key/value pairs
     */
    public Map getDeviceParams() {
        Map params = new HashMap();

        params.put("deviceId", getDeviceId());

        return params;
    }

    /**
     * Returns the login related to the account
     *
     * @return the login of the account
     */
    public String getLogin() {
        return prefs.getString(LAST_LOGIN, "");
    }

    /**
     * Returns a String that contains the device model and the android version.
     *
     * @return a string containing device and android version information.
     */
    public String getDeviceModel() {// eg. Nexus S 2.3.6
        return Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /**
     * Returns the facebook token for logged in Facebook users
     *
     * @return request token for Facebook login
     */
    public String getFacebookToken() {
        return prefs.getString(LAST_FACEBOOK_TOKEN, null);
    }

    /**
     * Returns the saved advertising id of the device
     *
     * @return String used to identify a device
     */
    public String getAdId() {
        return prefs.getString(AD_ID, null);
    }

    /**
     * Returns the G+ token for logged in G+ users
     *
     * @return request token for G+ login
     */
    public String getGooglePlusToken() {
        return prefs.getString(LAST_GOOGLE_PLUS_TOKEN, null);
    }

    /**
     * Retrieves the highlighted habitats from the preferences
     *
     * @return Set of highlighted habitat IDs
     */
    public HashSet getHighlightedHabitats() {
        HashSet<Integer> habitats = loadHighlightedHabitats();
        if (habitats == null) {
            // There is no map for the current player
            String key = buildWorldKey(HIGHLIGHTED_HABITATS);
            String savedHighlightedHabitats = getNamedPreferences(context, "Highlighted").getString(key, null);
            return Strings.parseIntSet(savedHighlightedHabitats);
        }

        saveHighlightedHabitats(habitats);
        return habitats;
    }

    /**
     * Returns A name of the user either the email or the device unique identifier
     *
     * @return email or device id
     */
    public String getDisplayName() {
        return getAccountType().getDisplayName(this);
    }

    /**
     * Retrieves all parameters set by the AccountManager required in various server requests as key/value map ready to be
     * sent to BK server.
     *
     * @return The map containing the parameters as key/value pairs
     */
    public Map getRequestParams() {
        Map params = new HashMap();

        // add parameter
        params.put("deviceId", getDeviceId());

        // Same format as getDeviceModel, for example "Nexus S 2.3.6", before the adapter
        // transforms it.
        String deviceModel = String.format("%s %s", Build.MODEL, Build.VERSION.RELEASE);
        params.put("deviceType", context.getAccountAdapter().adaptDeviceType(deviceModel));
        params.put("adId", getAndroidId());

        String deviceAdId = prefs.getString(AD_ID, null);
        if (deviceAdId != null) {
            params.put("googleAdId", deviceAdId);
        }

        // The social token is added only for the matching stored type; login and password are
        // always sent.
        params.put("login", prefs.getString(LAST_LOGIN, null));
        params.put("password", getPassword());

        if (AccountManager.Type.FACEBOOK.equals(getAccountType())) {
            params.put("facebookAccessToken", getFacebookToken());
        }

        if (AccountManager.Type.GOOGLEPLUS.equals(getAccountType())) {
            params.put("googleAccessToken", prefs.getString(LAST_GOOGLE_PLUS_TOKEN, null));
        }

        params.putAll(getAcceptanceParams());
        return params;
    }

    /**
     * Returns the encoded UUID of the device
     *
     * @return uuid
     */
    public String getEncodedUuid() {
        String uuid = loadOrCreateUuid();
        String encodedUuid = HashUtils.sha1Logged(uuid);
        return encodedUuid;
    }

    /**
     * Retrieves the last selected habitat ID from the preferences
     *
     * @return habitat ID
     */
    public int getSelectedHabitat() {
        // A negative value means nothing was stored under the new key, so the old per-world key is
        // tried.
        int habitatId = getNamedPreferences(context, "Highlighted")
                .getInt(buildWorldKey(SELECTED_HABITAT), -1);
        if (habitatId < 0) {
            return migrateSelectedHabitat();
        }
        return habitatId;
    }

    /**
     * Returns the password
     *
     * @return password related to the account
     */
    public String getPassword() {
        return prefs.getString(LAST_PASSWORD, null);
    }

    /** Same as {@link #getAccountType()}. */
    public Type getType() {
        return getAccountType();
    }

    /** Same as {@link #getFacebookToken()}. */
    public String getFacebookAccessToken() {
        return getFacebookToken();
    }

    /** Same as {@link #getGooglePlusToken()}. */
    public String getGoogleAccessToken() {
        return getGooglePlusToken();
    }

    /** Same as {@link #getSelectedHabitat()}. */
    public int getSelectedHabitatId() {
        return getSelectedHabitat();
    }

    /** Same as {@link #saveHabitatSelection(Habitat)}. */
    public void setSelectedHabitat(Habitat habitat) {
        saveHabitatSelection(habitat);
    }

    /** The extra parameters of a token request: the device, the accepted terms and the age check. */
    public Map getAuthExtras() {
        Map params = getDeviceParams();
        params.putAll(getAcceptanceParams());
        params.putAll(getAgeParams());
        return params;
    }

    /** The extra parameters of the login with a token: the device. */
    public Map getLoginExtras() {
        return getDeviceParams();
    }

    /** Keeps the token the next e-mail registration is authorised with (null for none). */
    public void setAuthToken(String token) {
        if (token == null) {
            prefs.edit().remove(AUTH_TOKEN).apply();
        } else {
            prefs.edit().putString(AUTH_TOKEN, token).apply();
        }
    }

    /** Disconnects the social login and goes back to the device account. */
    public void disconnect(GoogleLoginHandler googleLoginHandler) {
        resetToDeviceAccount(googleLoginHandler);
    }
}
