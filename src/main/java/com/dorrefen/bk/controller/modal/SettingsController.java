/*
 * Builds a settings screen of checkbox rows that mirror boolean entries in the app's default
 * SharedPreferences, and writes a row's new state back when it is tapped. onCreateView reads the
 * stored value for each key to set the row's initial check state, and it registers this controller
 * as every row's action listener. onClick then flips the tapped row and commits its key. The
 * static setupSettings works apart from the view: it seeds missing notification keys with true,
 * which changes what onCreateView later shows for them.
 */
package com.dorrefen.bk.controller.modal;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.receiver.BkGCMRegistrar;
import com.dorrefen.bk.view.ActionView;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.TextCheckBoxItem;

import java.util.HashMap;
import java.util.Map;

public class SettingsController extends TitleModalController implements View.OnClickListener {

	public static final String TAG = SettingsController.class.toString();

	public static final String KEY_EFFECTS = "soundOn";
	public static final String KEY_MUSIC = "musicOn";

	public static final String KEY_MISSION = "notification_mission";
	public static final String KEY_BUILDING = "notification_building";
	public static final String KEY_KNOWLEDGE = "notification_knowledge";
	public static final String KEY_UNIT = "notification_unit";
	public static final String KEY_TRANSIT = "notification_transit";
	public static final String KEY_BATTLE = "notification_battle";
	public static final String KEY_ATTACKED = "notification_attacked";
	public static final String KEY_MSG = "notification_new_message";

	/**
	 * Assigned in onCreateView, and onClick relies on it; that holds because only the rows wired
	 * up in onCreateView call back into this controller.
	 */
	SharedPreferences pref;

	Map<ActionView, Boolean> mapStates = new HashMap<ActionView, Boolean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View parent = super.onCreateView(inflater, container);
		this.pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		FrameLayout content = parent.findViewById(R.id.content);
		this.setTitle(R.string.preferences);
		View view = inflater.inflate(R.layout.controller_settings, content, true);
		// sound liste
		{
			ItemListView listSound = view.findViewById(R.id.sound);
			// The sound list is hidden when the R.bool.sound resource is false, but its two rows
			// are still bound below, so their keys keep their stored values.
			if (!getContext().getResources().getBoolean(R.bool.sound))
				listSound.setVisibility(View.GONE);
			// music
			{
				TextCheckBoxItem music = listSound.findViewById(R.id.music);
				music.setPreferenceKey(KEY_MUSIC);
				// Sound keys default to true when absent, whereas every notification key below
				// defaults to false.
				music.setSelected(this.pref.getBoolean(KEY_MUSIC, true));
				music.setActionListener(this);
				music.setLabel(R.string.tablecelltitlemusic);
			}
			// effects
			{
				TextCheckBoxItem effects = listSound.findViewById(R.id.effects);
				effects.setPreferenceKey(KEY_EFFECTS);
				effects.setSelected(this.pref.getBoolean(KEY_EFFECTS, true));
				effects.setActionListener(this);
				effects.setLabel(R.string.tablecelltitlesoundeffects);
			}
		}
		{
			ItemListView listNotifications = view.findViewById(R.id.notifications);
			TextCheckBoxItem mission = listNotifications.findViewById(R.id.mission_completed);
			mission.setPreferenceKey(KEY_MISSION);
			// A missing notification key reads as false here; once setupSettings has run, the keys
			// from mission through battle exist with true, so those rows appear checked.
			mission.setSelected(this.pref.getBoolean(KEY_MISSION, false));
			mission.setActionListener(this);
			mission.setLabel(getContext().getResources().getString(R.string.mission_completed));
			TextCheckBoxItem building = listNotifications.findViewById(R.id.building_completed);
			building.setPreferenceKey(KEY_BUILDING);
			building.setSelected(this.pref.getBoolean(KEY_BUILDING, false));
			building.setActionListener(this);
			building.setLabel(getContext().getResources().getString(R.string.building_completed));
			TextCheckBoxItem knowledge = listNotifications.findViewById(R.id.knowledge_completed);
			knowledge.setPreferenceKey(KEY_KNOWLEDGE);
			knowledge.setSelected(this.pref.getBoolean(KEY_KNOWLEDGE, false));
			knowledge.setActionListener(this);
			knowledge.setLabel(getContext().getResources().getString(R.string.research_completed));
			TextCheckBoxItem unit = listNotifications.findViewById(R.id.unit_completed);
			unit.setPreferenceKey(KEY_UNIT);
			unit.setSelected(this.pref.getBoolean(KEY_UNIT, false));
			unit.setActionListener(this);
			unit.setLabel(getContext().getResources().getString(R.string.unit_completed));
			TextCheckBoxItem transit = listNotifications.findViewById(R.id.transit_completed);
			transit.setPreferenceKey(KEY_TRANSIT);
			transit.setSelected(this.pref.getBoolean(KEY_TRANSIT, false));
			transit.setActionListener(this);
			transit.setLabel(getContext().getResources().getString(R.string.transit_completed));
			TextCheckBoxItem battle = listNotifications.findViewById(R.id.battle_fought);
			battle.setPreferenceKey(KEY_BATTLE);
			battle.setSelected(this.pref.getBoolean(KEY_BATTLE, false));
			battle.setActionListener(this);
			battle.setLabel(getContext().getResources().getString(R.string.battle_fought));
			TextCheckBoxItem attacked = listNotifications.findViewById(R.id.warn_attack);
			attacked.setPreferenceKey(KEY_ATTACKED);
			attacked.setSelected(this.pref.getBoolean(KEY_ATTACKED, false));
			attacked.setActionListener(this);
			attacked.setLabel(getContext().getResources().getString(R.string.attack_warning));
			TextCheckBoxItem msg = listNotifications.findViewById(R.id.notify_msg);
			msg.setPreferenceKey(KEY_MSG);
			msg.setSelected(this.pref.getBoolean(KEY_MSG, false));
			msg.setActionListener(this);
			msg.setLabel(getContext().getResources().getString(R.string.new_message));

			// When BkGCMRegistrar.checkGCM returns false, the attack-warning and new-message rows
			// get disableAction; these are also the two notification keys that setupSettings does
			// not seed.
			if(!BkGCMRegistrar.checkGCM(getContext())) {
				attacked.disableAction();
				msg.disableAction();
			}
		}
		return parent;
	}

	/**
	 * Seeds six notification keys, mission through battle; the attacked and new-message keys stay
	 * absent and so read as false in onCreateView.
	 */
	public static void setupSettings(BkContext context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		setupSetting(pref, KEY_MISSION);
		setupSetting(pref, KEY_BUILDING);
		setupSetting(pref, KEY_KNOWLEDGE);
		setupSetting(pref, KEY_UNIT);
		setupSetting(pref, KEY_TRANSIT);
		setupSetting(pref, KEY_BATTLE);
	}

	/**
	 * Writes true only when the key is missing, so a stored choice survives: on a fresh install
	 * KEY_MISSION becomes true, while a stored false stays false. commit() writes synchronously,
	 * and its boolean result is not checked.
	 */
	private static void setupSetting(SharedPreferences pref, String key) {
		if (!pref.contains(key))
			pref.edit().putBoolean(key, true).commit();
	}

	@Override
	public void onClick(View v) {
		// The click comes from a child view of the row, so the row is reached through getParent();
		// a click from a view whose parent is not a TextCheckBoxItem is ignored.
		if (v.getParent() instanceof TextCheckBoxItem) {
			TextCheckBoxItem checkBox = (TextCheckBoxItem) v.getParent();
			// The toggled state is stored under the row's own preference key; for example, a
			// checked music row becomes unchecked and KEY_MUSIC is committed as false.
			checkBox.setSelected(!checkBox.isSelected());
			this.pref.edit().putBoolean(checkBox.getPreferenceKey(), checkBox.isSelected()).commit();
		}
	}
}
