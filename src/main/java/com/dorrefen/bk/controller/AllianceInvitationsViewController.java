/*
 * Lists the players invited by the player's own alliance, rebuilding a single invitations section
 * from Session.current on each setup and refresh.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.listcontrollers.AllianceInvitationsController;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.Players;

public class AllianceInvitationsViewController extends SectionController {
	private Alliance playerAlliance;

	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.invitations);
	}

	@Override
	public void onContentCreated(LayoutInflater inflater, ViewGroup parent) {
		super.onContentCreated(inflater, parent);

		setup();
	}

	public void setup() {
		// Requires the player to have an alliance, since getInvitations is called on the result
		// without a null check.
		this.playerAlliance = Session.current.player.getAlliance();

		Players invitedPlayers = this.playerAlliance.getInvitations();

		// When no players are invited, no section is added and the screen stays empty.
		if ((invitedPlayers != null) && (invitedPlayers.size() > 0)) {
			Bundle data = new Bundle();
			data.putSerializable("currentInvitations", invitedPlayers);

			this.addSection(AllianceInvitationsController.class, data);
		}
	}

	@Override
	public void refresh() {
		// Existing sections are removed before setup adds them again, all on the UI thread,
		// between beforeUpdate and afterUpdate.
		super.beforeUpdate();
		this.runOnUiThread(new Runnable() {
			public void run() {
				AllianceInvitationsViewController.this.removeSections();
				AllianceInvitationsViewController.this.setup();
				AllianceInvitationsViewController.this.afterUpdate();
			}
		});
	}

}
