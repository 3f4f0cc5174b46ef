/*
 * Keeps the player's account credentials and assorted per-account settings in the default
 * SharedPreferences, each under a fixed key or key prefix. The constructor seeds a device account
 * on first start, and later calls switch the stored account type among DEVICE, EMAIL and FACEBOOK,
 * rewriting login and password along with it. getType reads that stored type and many methods
 * branch on it; getAuthParams gathers device ids, credentials and, for FACEBOOK, the stored token
 * into one map. The remaining methods save and load habitat lists, mission flags, rejected worlds
 * and the advertising id.
 */
package com.dorrefen.bk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.facebook.Session;
import com.facebook.SessionState;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ILoginWorldsLoader;
import com.dorrefen.engine.net.NetworkClient;
import com.dorrefen.engine.net.NetworkClientCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountManager {

	private final BkContext context;
	private final SharedPreferences preferences;

	public AccountManager(final BkContext context){
		this.context = context;
		this.preferences = 
				PreferenceManager.getDefaultSharedPreferences(this.context);
		
		// The flag defaults to true when absent, so this block runs only until it stores false at
		// its end.
		if(preferences.getBoolean("account-first_start", true)){

			boolean facebookEnabled = context.getResources().getBoolean(R.bool.facebook_login_enabled);
			
			SharedPreferences.Editor editor = this.preferences.edit();
			String macAddress = 
				((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			
			// A null address or either of the two fixed addresses listed here is replaced by a
			// random UUID string, which then serves as both device id and login.
			if(macAddress == null || "08:00:28:12:34:56".equals(macAddress) || "02:00:00:00:00:00".equals(macAddress)){
				macAddress = UUID.randomUUID().toString();
			}
			
			// The hash of a random UUID is stored twice, as current password and as device
			// password, so saveFacebookLogin and logout can later restore device credentials.
			String password = hashPassword(UUID.randomUUID().toString());
			
			editor.putBoolean("facebook-client-enabled", facebookEnabled);
			editor.putString("account-type", Type.DEVICE.name());
			editor.putString("account-device_id", macAddress);
			editor.putString("account-login", macAddress);
			editor.putString("account-password", password);
			editor.putString("account-device_password", password);
			editor.putBoolean("account-first_start", false);
			// commit writes synchronously before the constructor returns; every setter in this
			// class does the same.
			editor.commit();
		}
	}

	private String hashPassword(final String password) {
		return CryptoUtils.hash(password);
	}

	/**
	 * Type.valueOf throws if the stored name is missing or not a constant; the first-start block
	 * writes DEVICE, so a value exists once the constructor has run.
	 */
	public Type getType(){
		return
			(Type.valueOf(
				this.preferences.getString("account-type", null)));
	}
	
	
	public void saveEmailLogin(String login, String password){
		this.preferences.edit()
		    .putString("account-login", login)
		    .putString("account-password", password)
		    .putString("account-type", Type.EMAIL.name())
		    .commit();
	}
	
	public void saveFacebookLogin(String token, final String name, final String facebookId, final String email){
		String deviceId = 
			this.preferences.getString
				("account-device_id", null);
		
		// A Facebook login reuses the device id and device password as credentials; if no device
		// password is stored, the hash of the device id is used instead.
		this.preferences.edit()
			.putString("account-login", deviceId)
			.putString("account-password", this.preferences.getString("account-device_password", hashPassword(deviceId)))
			.putString("account-facebook-token", token)
			.putString("account-facebook-name", name)
			.putString("account-type", Type.FACEBOOK.name())
			.putString("account-facebook-id", facebookId)
			.putString("account-fb-email", email)
			.commit();
	}
	
	public void setFacebookToken(String token) {
		this.preferences.edit().putString("account-facebook-token", token).commit();
	}
	
    public void logout() {
    		
    		// The session is only touched when the account is FACEBOOK and the active session's
    		// e() result equals OPENED.
    		if (Type.FACEBOOK.equals(this.getType()) && SessionState.OPENED.equals(Session.a().e())){
    			Session.a().l();
    		}
    		
    		String deviceId = 
    			this.preferences.getString
    				("account-device_id", null);

    		// Device credentials and type are restored and the token and name removed; the stored
    		// Facebook id and email are left in place.
    		this.preferences.edit()
    			.putString("account-login", deviceId)
    			.putString("account-password", this.preferences.getString("account-device_password", hashPassword(deviceId)))
    			.putString("account-type", Type.DEVICE.name())
    			.remove("account-facebook-token")
    			.remove("account-facebook-name")
    			.commit();
    }
    
    public void setHabitatMissions(final String habitatId, String habitatMissions) {
        preferences.edit().putString("habitat-missions_" + habitatId, habitatMissions)
                .commit();
    }

    public String getHabitatMissions(final String habitatId) {
        return preferences.getString("habitat-missions_" + habitatId, "");
    }

    /**
     * One key for the whole install, unlike the per-habitat flag in setAllMissionsSelected.
     */
    public void setMissionSelectionMode(boolean isMissionSelectionMode) {
        preferences.edit().putBoolean("mission_selection_mode_",
                isMissionSelectionMode).commit();

    }

    public boolean isMissionSelectionMode() {
        return preferences.getBoolean("mission_selection_mode_", false);
    }

    /** Stores login and password of the account (see {@link #saveEmailLogin(String, String)}). */
    public void credentials(String login, String password) {
        // Unlike saveEmailLogin, the account type is left unchanged; call type(Type) as well when
        // switching accounts.
        preferences.edit().putString("account-login", login).putString("account-password", password).commit();
    }

    public void type(Type type) {
        preferences.edit().putString("account-type", type.name()).commit();
    }

    /** The habitats chosen for a mass action (exchange, missions, recruiting) under the key. */
    public void saveHabitatsForExchanging(String key, String habitatIds) {
        preferences.edit().putString("habitats-exchanging_" + key, habitatIds).commit();
    }

    public String loadHabitatsForExchanging(String key) {
        return preferences.getString("habitats-exchanging_" + key, "");
    }

    /**
     * Each mass action has its own prefix, so the same key holds independent lists; a missing list
     * loads as the empty string.
     */
    public void saveHabitatsForMissionExecuting(String key, String habitatIds) {
        preferences.edit().putString("habitats-missions_" + key, habitatIds).commit();
    }

    public String loadHabitatsForMissionExecuting(String key) {
        return preferences.getString("habitats-missions_" + key, "");
    }

    public void saveHabitatsForRecruiting(String key, String habitatIds) {
        preferences.edit().putString("habitats-recruiting_" + key, habitatIds).commit();
    }

    public String loadHabitatsForRecruiting(String key) {
        return preferences.getString("habitats-recruiting_" + key, "");
    }

    public void setLastWorld(int worldId) {
        preferences.edit().putInt("last-world", worldId).commit();
    }

    public void setRejectedWorlds(String rejectedWorlds) {
        // The key includes the current login, so each account keeps its own list; with no login
        // stored, string concatenation gives the key "rejected-worlds#null".
        preferences.edit().putString(
                "rejected-worlds#" + preferences.getString("account-login", null),
                rejectedWorlds).commit();
    }

    public String getRejectedWorlds() {
        return preferences.getString(
                "rejected-worlds#" + preferences.getString("account-login", null), "");
    }
    
    public String getDeviceId() {
        return preferences.getString("account-device_id", "");
    }

    public void markConnected() {
        preferences.edit().putBoolean("isConnected", true).commit();
    }

    public void setAllMissionsSelected(BkContext context, boolean selected) {
        // For world "alpha", player 42 and habitat 7 the key becomes
        // "all_missions_selected_alpha_42_7"; isAllMissionsSelected builds the same key, so both
        // need a current world, player and habitat.
        String habitatKey = context.worldManager.getCurrentWorld().name + "_" + context.gameModel.player.getId() + "_"
                + context.gameModel.getCurrentHabitat().getId();
        preferences.edit()
                .putBoolean("all_missions_selected_" + habitatKey, selected).commit();
    }

    public boolean isAllMissionsSelected(BkContext context) {
        String habitatKey = context.worldManager.getCurrentWorld().name + "_" + context.gameModel.player.getId() + "_"
                + context.gameModel.getCurrentHabitat().getId();
        return preferences.getBoolean("all_missions_selected_" + habitatKey, false);
    }

    public String getLoginId(){
        String loginId = null;

        // The id shown depends on the type: the stored login for EMAIL, the stored display name
        // for FACEBOOK, the device id for DEVICE.
        if (Type.EMAIL.equals(this.getType())) {
            loginId = this.preferences.getString("account-login", "");
        } else if (Type.FACEBOOK.equals(this.getType())) {
            loginId = this.preferences.getString("account-facebook-name", "");
        } else if (Type.DEVICE.equals(this.getType())) {
            loginId = getDeviceId();
        } else {
            BkLogger.error(this.getClass().getName(), "getLoginId NO ID", new RuntimeException("getLoginId NO ID"));
            loginId = "NO ID";
        }

        return loginId;
    }
    
    /**
     * If we disable facebook, this will log the user out of facebook as well.
     */
    public void setFacebookWorldEnabled(boolean facebookEnabled) {  
    	
    	// Read before writing, so the transition from enabled to disabled can be detected after
    	// the new value is stored.
    	boolean isPreviouslyEnabled = this.isFacebookWorldEnabled();
    	
    	this.preferences.edit().
    			putBoolean("facebook-world-enabled", facebookEnabled).
    			commit();
    	
    	// Only a switch from enabled to disabled on a FACEBOOK account logs out and throws; the
    	// new flag is already committed and the account reset to DEVICE when the exception reaches
    	// the caller.
    	if(isPreviouslyEnabled && !facebookEnabled && Type.FACEBOOK.equals(this.getType())){
    		
    		// Log user out of facebook;
    		this.logout();
    		
    		throw new NetworkClientCommand(
    			"The session has been invalidated because the user has changed the password.");
    	}
    	
    }
    
    boolean isFacebookWorldEnabled(){
    	return this.preferences.getBoolean("facebook-world-enabled", false);
    }
    
    public boolean isFacebookClientEnabled(){
    		return this.preferences.getBoolean("facebook-client-enabled", false);
    }
    
    public boolean isFacebookType(){
    		return this.getType().equals(Type.FACEBOOK);
    }
    
	public boolean isEmailType(){
    	return this.getType().equals(Type.EMAIL);
    }
	
	public boolean isDeviceType(){
    	return this.getType().equals(Type.DEVICE);
    }

    public boolean isFacebookEnabled(){
    	// The client flag is only written at first start from the resource value, while the world
    	// flag is set at runtime; both must be true.
    	return this.isFacebookWorldEnabled() && this.isFacebookClientEnabled();
    }
	
	public Map<String, String> getAuthParams() {
		
		Map<String,String> authParams = new HashMap<String, String>();
		
		authParams.put("deviceId", getDeviceId());
		authParams.put("deviceType", context.getDeviceType());

		// Falls back to a fixed string when no Android id is available.
		String deviceAdId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceAdId == null) {
            deviceAdId = "unit-test-android-id";
        }
		authParams.put("adId", deviceAdId);
		
		// The advertising id saved by setAdvertisingId is sent only if one has been stored.
		String googleAdId = this.preferences.getString("AdId", null);
		
		if (googleAdId != null) {
			authParams.put("googleAdId", googleAdId);
		}

		// Login and password may be null if the preferences lack them; the map then carries null
		// values.
		authParams.put("login", this.preferences.getString("account-login", null));
		authParams.put("password", this.getPassword());

		// The access token is added only for FACEBOOK accounts.
		if(Type.FACEBOOK.equals(this.getType())){
			authParams.put("facebookAccessToken", 
					this.preferences.getString("account-facebook-token", null));
		}
		
		return authParams;
	}

    public String getPassword() {
        return this.preferences.getString("account-password", null);
    }
	
	public String getDeviceInfo(){
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}
	
	public void openFacebookSession(BkActivity activity, ILoginWorldsLoader worldsLoader) {
        FacebookStatusCallback callback = new FacebookStatusCallback(activity);
        callback.setLoginWorldsLoader(worldsLoader);
        Session session = Session.a();
        if (session != null) {
            // With neither c() nor d() true, the request goes to the current session; if d() is
            // true, a new Session from the context becomes active and gets the request; otherwise,
            // or if no session exists, nothing is opened.
            if (!session.c() && !session.d()) {
                session.a(new Session.OpenRequest(activity)
                        .setPermissions(FacebookStatusCallback.READ_PERMISSIONS)
                        .setCallback(callback));
            } else { // replace the active session with a new one and open it
                if (session.d()) {
                    Session.setActiveSession(new Session(context));
                    Session.a().a(new Session.OpenRequest(activity)
                            .setPermissions(FacebookStatusCallback.READ_PERMISSIONS)
                            .setCallback(callback));
                }
            }
        }
    }

    public void setAdvertisingId(String advertisingId, boolean limitAdTrackingEnabled,
    		BkActivity activity) {
    	
    	SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("AdId", advertisingId);
        editor.putBoolean("Limited", limitAdTrackingEnabled);
        
        editor.commit();

        // The session is refreshed only when a game model exists and reports logged in; otherwise
        // the stored id is picked up by getAuthParams on the next login.
        if (context.gameModel != null && context.gameModel.isLoggedIn()) {
        		new NetworkClient(context).refreshSession(activity, null);
        }
    }

    public String getAdvertisingId() {
        return this.preferences.getString("AdId", null);
    }

	public enum Type {
		DEVICE, EMAIL, FACEBOOK;
	}
}
