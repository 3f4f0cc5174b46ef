/*
 * Receives GCM push events: registration results are stored in the default shared preferences, and
 * each incoming message is parsed from its JSON payload into a Bundle and turned into a
 * user-facing text. showNotification then either asks the visible main activity to refresh its
 * session or posts a system notification. Tapping that notification relaunches the main activity
 * with auto-login extras that select a tab and controller by type. Subclasses only supply the main
 * activity class.
 */
package com.dorrefen.bk.receiver;

import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.LocalNotificationHandler;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.HabitatController;
import com.dorrefen.bk.controller.MessagesController;
import com.dorrefen.bk.controller.ReportsController;
import com.dorrefen.bk.model.World;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intent-Service to handle send receive messages
 * 
 */
public abstract class BkGCMIntentService extends GCMBaseIntentService {
	/**TAG for logging*/
	public final static String TAG = BkGCMIntentService.class.toString();
	/**kex-word to exchange the type of the push :) */
	public final static String KEY_MSG_TYPE = "collapse_key";
	/**key-word to exchange the topic ... used for the notification string*/
	public final static String KEY_MSG_TOPIC = "topic";
	public final static String KEY_HABITAT = "habitat";
	/**key-word to exchange the world-string*/
	public final static String KEY_WORLD = "world";
	/**key-word to exchange the attacked habitat*/
	public final static String KEY_ATTACKED_HABITAT = "attacked_habitat";
	/**key-word to exchange the user name string*/
	public final static String KEY_ATTACKED_USER = "attacked_user";
	/**key-word to exchange the habitat of the attacker*/
	public final static String KEY_ATTACKER_HABITAT = "attacker_habitat";
	/**key-word to exchange the user-name of the attacker*/
	public final static String KEY_ATTACKER_USER = "attacker_user";
	/** key-word to exchange the user string ...*/
	public final static String KEY_USER = "user";
	
	/** notification types */
	public final static int KEY_TYPE_MESSAGE = 1;
	/**
	 * parsePush yields only 1, 2, or 0 for an unknown action key; the other codes are handled when
	 * showNotification is called with them directly.
	 */
	public final static int KEY_TYPE_ATTACK = 2;
	public final static int KEY_TYPE_MISSION_FINISHED = 3;
	public final static int KEY_TYPE_BUILDING_FINISHED = 4;
	public final static int KEY_TYPE_UNIT_FINISHED = 5;
	public final static int KEY_TYPE_KNOWLEDGE_FINISHED = 6;
	public final static int KEY_TYPE_TRANSIT_FINISHED = 7;
	public final static int KEY_TYPE_BATTLE_FOUGHT = 8;
	@Override
	public void onError(Context context, String errMsg){
		Log.i(TAG,"inError Id:"+errMsg);
	}
	
	/**
	 * Returning false tells the GCM base service not to retry the failed operation.
	 */
	@Override
	public boolean onRecoverableError(Context context, String string){
		Log.i(TAG,"onRecoverableError: Id:"+string);
		return false;
	}
	
	/**
	 * Storing the id under this key lets a BkGCMRegistrar listening on these preferences push it
	 * to the server; commit writes synchronously.
	 */
	@Override
	public void onRegistered(Context context,String regId){
		Log.i(TAG,"onRegistered: Id:"+regId);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString(BkGCMRegistrar.PREF_KEY_NOTIFICATION_REGISTER_ID, regId);
		edit.commit();
	}
	
	/**
	 * The empty string written here is what the registrar's listener treats as a request to remove
	 * the push id from the server.
	 */
	@Override
	public void onUnregistered(Context context, String string){
		Log.i(TAG,"onUnRegistered: Id:"+string);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = pref.edit();
		edit.putString(BkGCMRegistrar.PREF_KEY_NOTIFICATION_REGISTER_ID, "");
		edit.commit();
	}
	
	/**
	 * Expects a payload shaped as {"aps":{"alert":{"action-loc-key":...,"loc-args":[...]}}};
	 * missing levels leave the bundle short, and a JSONException returns whatever was filled
	 * before it.
	 */
	private Bundle parsePush(String jsonString) {
		Bundle b = new Bundle();
		try {
			if(jsonString != null) {
				final JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonObject.isNull("aps")) {

					final JSONObject jsonObject2 = jsonObject.getJSONObject("aps");
					if (!jsonObject2.isNull("alert")) {
						final JSONObject jsonObject3 = jsonObject2.getJSONObject("alert");
						if (!jsonObject3.isNull("action-loc-key")) {
							String string = jsonObject3.getString("action-loc-key");

							/* types:
							 * 1 -> message
							 * 2 -> attack
							 */
							int type = 0;
							// An action key starting with "Read message" maps to 1 and exactly
							// "Take up arms!" to 2; anything else stays 0.
							if(string != null && string.startsWith("Read message")) {
								type = KEY_TYPE_MESSAGE;
							}else if("Take up arms!".equals(string)) {
								type = KEY_TYPE_ATTACK;
							}

							b.putInt(BkGCMIntentService.KEY_MSG_TYPE, type);
						}

						if (!jsonObject3.isNull("loc-args")) {
							final JSONArray jsonArray = jsonObject3.getJSONArray("loc-args");
							// Index 0 is always the world, and later indices depend on type, e.g.
							// key "Read message" with ["w","t","u"] stores world w, topic t and
							// user u, while for an attack index 1 is the attacked habitat, 2 the
							// attacker user and 3 the attacker habitat.
							for (int i = 0; i < jsonArray.length(); i++) {
								if(i == 0) {
									b.putString(BkGCMIntentService.KEY_WORLD, jsonArray.getString(i));
								}
								
								// Read back from the bundle, so it is 0 when action-loc-key was
								// absent and only the world gets stored.
								int type = b.getInt(BkGCMIntentService.KEY_MSG_TYPE);
								
								if(type == KEY_TYPE_MESSAGE)
								{
									//"Du hast neue Nachrichten, byteKingdoms ({1}), Thema ({2}), von ({3})."
									if(i == 1) {
										b.putString(BkGCMIntentService.KEY_MSG_TOPIC, jsonArray.getString(i));
									}else if (i == 2) {
										b.putString(BkGCMIntentService.KEY_USER, jsonArray.getString(i));
									}
								}else if(type == KEY_TYPE_ATTACK) {
									//"Du wirst angegriffen!, byteKingdoms ({1}), Habitat ({2}), von Spieler ({3}), aus Habitat ({4})."
									if(i == 1) {
										b.putString(BkGCMIntentService.KEY_ATTACKED_HABITAT, jsonArray.getString(i));
									}else if (i == 2) {
										b.putString(BkGCMIntentService.KEY_ATTACKER_USER, jsonArray.getString(i));
									}else if (i == 3) {
										b.putString(BkGCMIntentService.KEY_ATTACKER_HABITAT, jsonArray.getString(i));
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return b;
	}
	@Override
	public void onMessage(Context context, Intent intent){
		Log.i(TAG, "onMessage:");
		Bundle b = intent.getExtras();
		
		// Defaults apply when the intent has no extras: type -1, which no case in
		// showNotification's switch matches.
		int type = -1;
		String msg = "";
		String world = "-1";
		if(b!=null) {
			
			Bundle pushparsetBundle = parsePush(b.getString("payload"));
			
			type 	= pushparsetBundle.getInt(BkGCMIntentService.KEY_MSG_TYPE);
			// May be null when the payload had no loc-args; it is passed on unchanged.
			world 	= pushparsetBundle.getString(BkGCMIntentService.KEY_WORLD);

			// Only message and attack pushes get a text; any other type keeps an empty message.
			if(KEY_TYPE_MESSAGE == type) {
				msg = getString(R.string.you_have_a_new_message, world);
			}else if(KEY_TYPE_ATTACK == type){
				String habitat  = pushparsetBundle.getString(BkGCMIntentService.KEY_ATTACKED_HABITAT);
				msg = getString(R.string.you_are_under_attack, world, habitat);
			}

		}

		showNotification(context, type, msg, "", world, -1, getMainActivityClass());	
	}

	/** Implementing derived class should return the Bk main activity class, enabling the display of a notification. */
	protected abstract Class<? extends BkActivity> getMainActivityClass(); 
	
	/**
	 * create notification for device if user will be attacked or new message receive to user
	 */
	public static void showNotification(Context context, int type, String message, String subMsg, String world, int habitatId, Class<? extends BkActivity> mainClass) {
		
		// Needs the app's BkContext, taken from the context itself or its application context; if
		// neither is one, nothing is shown.
		BkContext bkc = null;
		if (context instanceof BkContext) {
			bkc = (BkContext)context;
		} else if (context.getApplicationContext() instanceof BkContext) {
			bkc = (BkContext)context.getApplicationContext();
		}
		
		if (bkc != null) {
			// Stays 0 when no world of that name is known.
			int worldid = 0;
			World w = Worlds.current.getWorldByName(world);
			if(w != null) {
				worldid = w.id;
			}
			
			if(LocalNotificationHandler.mustFire(bkc, type)) {
				// With the app in front, connected, and either no world selected or the pushed
				// world selected, the activity is asked to refresh instead of a notification being
				// posted.
				if(bkc.isActivityVisible() && Session.current != null && (Session.current==null || Session.current.isConnected()) &&
						(Session.current==null || Worlds.current.selected==null || Worlds.current.selected.name.equals(world))) {
					Log.i(TAG,"notification worldid -> logged in --> try session update");
					Intent intent = new Intent("sessionupdate");
					intent.setClass(context, mainClass);
					// Needed because the context here may be a service rather than an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else {
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);


			        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
					Intent intentTL = new Intent("autologin", null, context, mainClass);
					Bundle b = new Bundle();
					b.putInt("autologin", 1);
					
					Bundle tmpBundle = new Bundle();
					tmpBundle.putInt("autologin", 1);
					tmpBundle.putInt("worldId", worldid);
					tmpBundle.putString("world", world);
					
					Log.i(TAG,"GCM Receiver message type:"+type);
					// Types without a case, such as 5 or the 0 and -1 defaults, get no tabId or
					// controller, only the auto-login and world entries.
					switch (type) {

					case KEY_TYPE_MESSAGE:{
						tmpBundle.putInt("tabId", R.id.bar_messages_button);
						tmpBundle.putSerializable("controller", MessagesController.class);
					}break;

					case KEY_TYPE_MISSION_FINISHED:{
						tmpBundle.putInt("tabId", R.id.bar_messages_button);
						tmpBundle.putSerializable("controller", ReportsController.class);
					}break;
					
					case KEY_TYPE_BATTLE_FOUGHT:{
						tmpBundle.putInt("tabId", R.id.bar_messages_button);
						tmpBundle.putSerializable("controller", ReportsController.class);
					}break;
					
					case KEY_TYPE_ATTACK: {
						tmpBundle.putInt("tabId", R.id.bar_habitat_button);
						tmpBundle.putSerializable("controller", HabitatController.class);
						tmpBundle.putInt("habitatId", habitatId);
					}break;
					
					
					
					case KEY_TYPE_TRANSIT_FINISHED: {
						tmpBundle.putInt("tabId", R.id.bar_messages_button);
						tmpBundle.putSerializable("controller", ReportsController.class);
					}break;
					
					case KEY_TYPE_KNOWLEDGE_FINISHED: {

						tmpBundle.putInt("tabId", R.id.bar_habitat_button);
						tmpBundle.putSerializable("controller", HabitatController.class);
					}break;
					
					case KEY_TYPE_BUILDING_FINISHED: {

						tmpBundle.putInt("tabId", R.id.bar_habitat_button);
						tmpBundle.putSerializable("controller", HabitatController.class);
					}break;
					}

					b.putParcelable("bundle", tmpBundle);
					intentTL.putExtras(b);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this
					// action and class, so its extras are replaced by the newest notification's,
					// and tapping an older one opens with the latest bundle.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentTL, PendingIntent.FLAG_UPDATE_CURRENT);

					notification.setLatestEventInfo(context, message, subMsg, pendingIntent);
					// AUTO_CANCEL removes the notification when tapped; INSISTENT repeats its
					// sound until it is cancelled or the notification panel is opened.
					notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
					// The id comes from the current time, so successive notifications normally get
					// different ids and stack rather than replace each other.
					nm.notify((int)System.currentTimeMillis(), notification);
				}
			}
		}
	}
	
}
