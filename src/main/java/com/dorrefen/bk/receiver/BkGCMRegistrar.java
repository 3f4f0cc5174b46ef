package com.dorrefen.bk.receiver;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

/**
 * Helper-Class to handle registrisation procedure.
 * implement a preference-listener for the notification settings. If the settings change
 * the perference will were disabled and enabled.
 * if the user register it's account (server side) the state of the this account, and the device id
 * are also pushed to server.
 *
 */
public class BkGCMRegistrar implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**TAG for logging*/
	public static String TAG = BkGCMRegistrar.class.toString();
	/**name of the preference key*/
	public static final String PREF_KEY_NOTIFICATION_REGISTER_ID = "notification_register_id";
	/**name of the preference key*/
	public static final String PREF_KEY_PUSH_ATTACKED = "notification_attacked";
	/**name of the preference key*/
	public static final String PREF_KEY_PUSH_NEW_MESSAGE = "notification_new_message";
	/**the activity which initialise the listener*/
	public BkActivity activity;
	/**
	 * default-constructor.
	 * Take the activity.
	 * @param activity
	 */
	public BkGCMRegistrar(BkActivity activity){
		this.activity = activity;
	}
	
	/**
	 * try to load the current id, if it can't get an id (first or iniatl register)
	 * then it try to get the id.
	 * @return String of the  device id or null if an error occur
	 */
	private String registerDevice() {
		// When an id is already stored it is sent to the server at once; otherwise registration
		// only starts and the id comes back later through onRegistered.
		Log.i(TAG,"Try to get register-id or egister device...");
		String regId = null;
		try {

			checkGCM(activity.context());
			GCMRegistrar.checkManifest(activity.context());

			regId = GCMRegistrar.getRegistrationId(activity.context());
			// Any failure, including an unsupported device, is logged and null is returned.
			if (regId.equals("")) {
				GCMRegistrar.register(activity.context(), activity.getString(R.string.gcm_sender_id));
				Log.i(TAG,"Register device...");
			} else {
				// Device is already registered on GCM, check server.
				registerPush(regId); 
				
				Log.i(TAG,"RegisterId: Already registered: "+regId);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return regId;
	}
	
	/** push id and state of notification settings to server 
	 * @param deviceId The gcm device token
	 */
	public void registerPush(String deviceId) {
		// Runs asynchronously; failures are only logged, so the server may keep old settings.
		final String regId = deviceId;
		AsyncNetworkTask.run(activity, new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void onPostExecute() {}
			
			@Override
			public void doNetwork() {
				try {
					Session.current.registerPushId(regId, 
							getNotificationType(activity.context()),"0");
				} catch (NetworkException e) {
					e.printStackTrace();
				} catch (NetworkError e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** remove the push id from the server */
	public void deregisterPush() {
		AsyncNetworkTask.run(activity, new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void onPostExecute() {}
			
			@Override
			public void doNetwork() {
				try {
					Session.current.deregisterPushId();
				} catch (NetworkException e) {
					e.printStackTrace();
				} catch (NetworkError e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * get the current state of the notification settings
	 * @param activity The activity, which asking for the state
	 * @return The notification type as string.
	 */
	public String getNotificationType(Context activity) {
		// Both switches default to off, which maps to "-1".
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		boolean alertAttack		  = preferences.getBoolean(PREF_KEY_PUSH_ATTACKED, false);
		boolean alertNewMessage	  = preferences.getBoolean(PREF_KEY_PUSH_NEW_MESSAGE, false);

		/*
		 * 1 -> attack, 2 -> new message, 3 -> attack and newmessage, -1 ->
		 * no notification
		 */
		String notificationType = "-1";
		// Codes sent to the server: 1 attack, 2 new message, 3 both, -1 none.
		if (alertAttack && alertNewMessage) {
			notificationType = "3";
		} else if (alertAttack) {
			notificationType = "1";
		} else if (alertNewMessage) {
			notificationType = "2";
		} else {
			notificationType = "-1";
		}

		return notificationType;
	}
	private void deregisterDevive() {
		try {

			checkGCM(activity.context());
			GCMRegistrar.checkManifest(activity.context());
			GCMRegistrar.unregister(activity.context());
			Log.i(TAG,"Device unregistered!");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * check if the device supports gcm,
	 * the function returns true if no exception
	 * was thrown
	 * @param context
	 * @return If gcm is enabled then return true
	 */
	public static boolean checkGCM(BkContext context){
		boolean ret = false;
		try{
			GCMRegistrar.checkDevice(context);
			ret = true;
		}catch (Exception e) {
			Log.i(TAG,e.getMessage());
			ret = false;
		}
		return ret;
	}
	/**
	 * the listener to handle the change of one of the preference,
	 * if the key is one of the notification-key's and both switches are 
	 * disabled then unregister the device if not register the device.
	 * the second thing which is done from the listener, is deregister/register the push id
	 * from/to the push server.
	 */
	@Override
	public void onSharedPreferenceChanged(	SharedPreferences sharedPreferences, String key) {
		// Device-level GCM registration follows the switches: when both are off the device
		// unregisters, otherwise it registers.
		if(BkGCMRegistrar.PREF_KEY_PUSH_NEW_MESSAGE.equals(key) || BkGCMRegistrar.PREF_KEY_PUSH_ATTACKED.equals(key)) {

			boolean onNewMessage = sharedPreferences.getBoolean(BkGCMRegistrar.PREF_KEY_PUSH_NEW_MESSAGE, false);
			boolean onAttacked = sharedPreferences.getBoolean(BkGCMRegistrar.PREF_KEY_PUSH_ATTACKED, false);

			if (onNewMessage == false && onAttacked == false) {
				this.deregisterDevive();
			} else {
				this.registerDevice();
			}
		}
		// onRegistered and onUnregistered write this key, so this branch sends the new id to the
		// server or removes it there; an empty id means unregistered.
		if(BkGCMRegistrar.PREF_KEY_NOTIFICATION_REGISTER_ID.equals(key)){
			final String id = sharedPreferences.getString(BkGCMRegistrar.PREF_KEY_NOTIFICATION_REGISTER_ID, "");
			
			if("".equals(id)){
				deregisterPush();
			}else{
				registerPush(id);
			}
			
		}
		
	}
}
