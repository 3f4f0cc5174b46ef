/*
 * Builds the alliance screen from sections chosen by session state. When the player has an
 * alliance, it shows the menu section titled with the alliance name; otherwise it shows a
 * new-alliance section. A further section for pending invitations is added whenever any exist.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.AllianceMenuController;
import com.dorrefen.bk.controller.listcontrollers.InvitationByAlliancesController;
import com.dorrefen.bk.controller.listcontrollers.NewAllianceController;
import com.dorrefen.bk.model.Player;

public class AllianceController extends SectionController {
	@Override
	public void onContentCreated(LayoutInflater inflater, ViewGroup parent) {
		super.onContentCreated(inflater, parent);

		setup();
	}

	public void setup() {
		final Player player = Session.current.player;

		if (player.hasAlliance()) {
			this.setTitle(player.getAlliance().getName());
			this.addSection(AllianceMenuController.class, null);
		} else {
			this.setTitle(R.string.alliance);
			this.addSection(NewAllianceController.class, null);
		}

		// Null and empty both mean there are no invitations, and no section is added.
		if ((Session.current.allianceInvitationArray != null)
				&& (Session.current.allianceInvitationArray.size() > 0)) {
			Bundle data = new Bundle();
			data.putSerializable("currentInvitations",
					Session.current.allianceInvitationArray);
			this.addSection(InvitationByAlliancesController.class, data);
		}
	}

	@Override
	public void refresh() {
		// On the UI thread, removeSections runs before setup because setup only adds sections;
		// afterUpdate follows once the rebuilt sections are in place.
		super.beforeUpdate();
		this.runOnUiThread(new Runnable() {
			public void run() {
				AllianceController.this.removeSections();
				AllianceController.this.setup();
				AllianceController.this.afterUpdate();
			}
		});
	}
}
