package com.dorrefen.bk.controller;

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
	public void onCreateChildren(LayoutInflater inflater, ViewGroup parent) {
		super.onCreateChildren(inflater, parent);

		setup();
	}

	/**
	 * Members see the alliance menu and everyone else sees creation; the invitation section
	 * appears only when invitations exist.
	 */
	public void setup() {
		final Player player = this.session().player;

		if (player.hasAlliance()) {
			this.setTitle(player.alliance.name);
			this.addSection(AllianceMenuController.class, null);
		} else {
			this.setTitle(R.string.alliance);
			this.addSection(NewAllianceController.class, null);
		}

		if ((player.allianceInvitationArray != null)
				&& (player.allianceInvitationArray.size() > 0)) {
			Bundle data = new Bundle();
			data.putSerializable("currentInvitations",
					player.allianceInvitationArray);
			this.addSection(InvitationByAlliancesController.class, data);
		}
	}

	@Override
	public void update() {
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
