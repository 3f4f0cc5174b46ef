/*
 * Builds the notification and display settings list and holds static helpers for the related app
 * preferences. createSections reloads the settings model, rebuilds a reused set of sub-type
 * numbers from the notification settings, user preferences, push registrar and display flags, and
 * passes it with an optional alliance newsfeed action to one SettingsSection. The static setters
 * store a value and, for font and emoji, also push the change to the context right away. In debug
 * mode onSetupView adds a title button that triggers a delayed session update.
 */
package com.dorrefen.bk.ui.general.setting;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.push.PushRegistrar;
import app.settings.SettingsEventListener;
import app.settings.SettingsModel;
import app.settings.SettingsSection;

import callback.Action;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.view.ViewLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import network.NetworkRequest;

public class SettingsController extends ListViewController {

	private SettingsModel notificationSettings;
	private SettingsEventListener notificationListener;
	private final Set<Integer> enabledNotifications = new HashSet<Integer>();

	public static boolean isAllianceNewsfeedEnabled(BkContext context) {
		// Both conditions must hold: the session setting must allow the newsfeed, and the user
		// must not have turned it off, with the preference defaulting to true. If the session flag
		// is false, the stored value is never read.
		return context.session.settings.allianceNewsfeedEnabled && context.getAppPreferences()
				.getBoolean("isAllianceNewsfeedEnabled", true);
	}

	public static boolean isCustomFontEnabled(BkContext context) {
		return context.getAppPreferences().getBoolean("isCustomFontEnabled", false);
	}

	public static boolean isEmojiParsingEnabled(BkContext context) {
		return context.getAppPreferences().getBoolean("isEmojiParsingEnabled", true);
	}

	private void openAllianceNewsfeed() {
		ViewLauncher.open(this);
	}

	public static void setAllianceNewsfeedEnabled(BkContext context,
			boolean value) {
		context.getAppPreferences()
				.edit()
				.putBoolean("isAllianceNewsfeedEnabled", value).apply();
	}

	public static void setCustomFontEnabled(BkContext context, boolean value) {
		context.getAppPreferences().edit()
				.putBoolean("isCustomFontEnabled", value).apply();
		// Called after apply(), which updates the in-memory preferences immediately, so
		// isCustomFontEnabled already returns the new value while the context reacts.
		context.onFontChanged();
	}

	public static void setEmojiParsingEnabled(BkContext context, boolean value) {
		context.getAppPreferences()
				.edit().putBoolean("isEmojiParsingEnabled", value).apply();
		context.getEmojiParser().setEnabled(value);
	}

	private static void putTrueIfMissing(SharedPreferences preferences,
			SharedPreferences.Editor editor, String key) {
		// Only missing keys get true; a key the user has already set, even to false, is left
		// untouched.
		if (!preferences.contains(key)) {
			editor.putBoolean(key, true);
		}
	}

	// Switches on every notification type the user has not set yet
	public static void initNotificationDefaults(BkContext context) {
		SharedPreferences preferences = context.getPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		putTrueIfMissing(preferences, editor, "notification_mission");
		putTrueIfMissing(preferences, editor, "notification_building");
		putTrueIfMissing(preferences, editor, "notification_knowledge");
		putTrueIfMissing(preferences, editor, "notification_unit");
		putTrueIfMissing(preferences, editor, "notification_transit");
		putTrueIfMissing(preferences, editor, "notification_resource_stock");
		putTrueIfMissing(preferences, editor, "notification_battle");
		// All defaults go into one editor and are applied once. For example, when none of the
		// seven keys exist, all seven become true in a single write.
		editor.apply();
	}

	@Override
	public String getControllerName() {
		return "SettingsController";
	}

	@Override
	protected void onInitialize() {
		notificationSettings = new SettingsModel();
		notificationSettings.setDeveloperEnabled(getBkContext().getAccountManager().getAccount().isDeveloper());
		notificationListener = new SettingsEventListener(this);
	}

	@Override
	protected List createSections() {
		BkContext context = getBkContext();
		notificationSettings.setLedColor(getUserPreferences().getInt("notification_led_color", Color.BLUE));
		notificationSettings.loadItems(context);
		// The set is a reused field, so it is emptied before being refilled; otherwise a
		// notification switched off since the last build would stay listed.
		enabledNotifications.clear();

		if (context.getNotificationSettings().isEnabled()) {
			enabledNotifications.add(2);
		}

		// A missing key counts as off here, so a type shows as enabled only once a true value is
		// stored.
		addIfPreferenceEnabled("notification-reminder_overwrite", 3);

		addIfPreferenceEnabled("notification_mission", 5);

		addIfPreferenceEnabled("notification_building", 6);

		addIfPreferenceEnabled("notification_knowledge", 7);

        addIfPreferenceEnabled("notification_unit", 8);

        addIfPreferenceEnabled("notification_transit", 9);

        addIfPreferenceEnabled("notification_battle", 11);

        // Sub-type numbers are fixed per key, not by call order: resource stock maps to 10 even
        // though it is added after battle, which maps to 11.
        addIfPreferenceEnabled("notification_resource_stock", 10);

		PushRegistrar push = context.getPushRegistrar();

		if (push.isPushType1Enabled()) {
			enabledNotifications.add(12);
		}

		if (push.isPushType2Enabled()) {
			enabledNotifications.add(13);
		}

		if (push.isPushType4Enabled()) {
			enabledNotifications.add(14);
		}

		if (push.isPushType8Enabled()) {
			enabledNotifications.add(15);
		}

		if (isAllianceNewsfeedEnabled(context)) {
			enabledNotifications.add(18);
		}

		if (isEmojiParsingEnabled(context)) {
			enabledNotifications.add(19);
		}

		if (isCustomFontEnabled(context)) {
			enabledNotifications.add(21);
		}

		List sections = new ArrayList(1);
		Action action = null;

		// Without the link flag, the action stays null and the section receives null.
		if (context.session.settings.allianceNewsfeedLinkEnabled) {
			action = () -> openAllianceNewsfeed();
		}

		sections.add(new SettingsSection(notificationSettings, getActivity(),
						notificationListener, enabledNotifications, action));
		return sections;
	}

	private void addIfPreferenceEnabled(String key, int subType) {
		if (getUserPreferences().getBoolean(key, false)) {
			enabledNotifications.add(subType);
		}
	}

	@Override
	public void onSetupView() {
		super.onSetupView();
		setTitleResource(R.string.preferences);
		
		// If in debug mode, add ability to update the code at any time
		BkContext context = getBkContext();
		if (context.isDebug()) {
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Show a toast to the user
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// TimeUnit.MILLISECONDS.toSeconds(5000) gives 5, which matches the
							// 5000 ms delay passed to the Timer below, so change both numbers
							// together.
							Toast.makeText(getActivity(), getBkContext().getString(R.string.code_name) + " will update in "
									+ TimeUnit.MILLISECONDS.toSeconds(5000) + " seconds", Toast.LENGTH_SHORT).show();
							
							invalidateTitleBar();
						}
					});
					// Delay the update
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							getActivity().executeRequest(new NetworkRequest() {
								@Override
								public void execute() {
									// Update code of current session
									if (getBkContext().session != null) {
										getBkContext().session.onSessionUpdate();
									}
								}

								@Override
								public void onStart() {
									// Notify the user the session has been updated
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), "Session updated!", Toast.LENGTH_SHORT).show();
										}
									});
								};
							}, false);
						}
					}, TimeUnit.MILLISECONDS.toMillis(5000));
				}
			};
			
			addTitleButton(R.drawable.code_name, clickListener);
		}
	}
}
