/*
 * Turns a scheduled broadcast into a user notification. The numeric "type" extra chooses a title
 * and message from string resources, filled in with the world or habitat name from the other
 * extras. Type 10 is a reminder: it is dropped when no last app start date can be parsed from
 * default shared preferences, and otherwise it passes its value to
 * NotificationHelper.scheduleReminder before showing. The built notification goes to
 * NotificationHelper with the application's notification settings, so the application context must
 * be a BkContext.
 */
package com.dorrefen.bk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.store.notification.BkNotificationManager;
import com.dorrefen.bk.util.DateUtils;

import java.util.Date;

public class BkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		// The type extra is a decimal string, not an int extra; a missing or non-numeric value
		// makes parseInt throw before anything is shown.
		int type = Integer.parseInt(data.getString("type"));

		String worldName = data.getString("worldName");
		String habitatName = data.getString("habitatName");
		// Both start empty, so a type with no case below keeps an empty title and message.
		String message = "";
		String title = "";
		boolean canShowNotification = true;
		switch (type) {
		case 3:
			title = context.getString(R.string.mission_completed, worldName);
			message = context.getString(R.string.a_mission_completed_in_x, worldName);
			break;
		case 4:
			title = context.getString(R.string.building_completed, worldName);
			message = context.getString(R.string.a_building_completed_in_x, worldName);
			break;
		case 5:
			title = context.getString(R.string.unit_completed, worldName);
			message = context.getString(R.string.a_unit_completed_in_x, worldName);
			break;
		case 6:
			title = context.getString(R.string.research_completed, worldName);
			message = context.getString(R.string.a_research_completed_in_x, worldName);
			break;
		case 7:
			title = context.getString(R.string.transit_completed, worldName);
			message = context.getString(R.string.a_transit_completed_in_x, worldName);
			break;
		case 8:
			title = context.getString(R.string.battle_fought, worldName);
			// Battle and storage messages name the habitat, while the other messages name the
			// world.
			message = context.getString(R.string.a_battle_was_fought_at_x, habitatName);
			break;
		case 9:
			title = context.getString(R.string.storage_full, worldName);
			message = context.getString(R.string.one_of_your_stocks_in_x_is_filled_up_to_the_brim_my_lord_return_to_build_a_mighty_empire,
							habitatName);
			break;
		// reminder notification, skipped while no app start has been recorded
		case 10:
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
			String lastAppStart = p.getString("last-app-start", "");
			Date date = DateUtils.parseDate(lastAppStart);
			if (date == null) {
				canShowNotification = false;
				break;
			}
			// Unlike type, this extra is read as an int; it is -1 when absent, which matches no
			// case and leaves the message empty.
			int reminderTime = data.getInt("reminder-type", -1);
			title = context.getString(R.string.bkclient);
			// For example, 72 selects remembermessage1; only 24, 72, 168 and 720 set a message.
			switch (reminderTime) {
			case 24:
				message = context.getString(R.string.remembermessage0);
				break;
			case 72:
				message = context.getString(R.string.remembermessage1);
				break;
			case 168:
				message = context.getString(R.string.remembermessage2);
				break;
			case 720:
				message = context.getString(R.string.remembermessage3);
				break;
			default:
				break;
			}
			// Passes on the same value that was received; the early break above skips this call
			// when the last start date is missing.
			NotificationHelper.scheduleReminder((BkContext) context.getApplicationContext(), reminderTime, null);
			break;
		default:
			break;
		}
		// Only the type 10 branch can clear this flag.
		if (canShowNotification) {
			NotificationHelper.showNotification(context,
							BkNotificationManager.createNotification(type, title, message, worldName, habitatName),
							((BkContext) context.getApplicationContext()).getNotificationSettings());
		}
	}

	/** The activity of the app that these notifications belong to; null means the launcher activity. */
	protected Class<? extends com.dorrefen.bk.activity.BkActivity> getMainActivityClass() {
		return null;
	}

}
