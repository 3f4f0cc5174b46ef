package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.ExternPlayerProfileController;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.view.items.DoubleLineHeaderItem;

/**
 * This controller lists all invitations of an alliance.
 * 
 */
public class AllianceInvitationsController extends RedrawController implements View.OnClickListener
{
	/**
	 * a list of alliance invitations
	 */
	private Players<PublicPlayer> invitations;

	@Override
	public void onViewCreated()
	{
		super.onViewCreated();
		invitations = (Players<PublicPlayer>) getArguments().getSerializable("currentInvitations");
		setup();
	}

	/**
	 * This methods creates a header with the progress which tells the player if there are
	 * too many invites in this alliance. It also creates header items for every invitation.
	 */
	@Override
	public void setup()
	{
		// Assumes the player has an alliance with a loaded member list.
		int currentPlayerNumber = Session.current.player.getAlliance().getMembers().size();
		int maxPlayerNumber = Session.current.defaultvalues.alliancePlayerLimit;
		// A limit of 0 means none is set, so the progress header is skipped. For example, 27
		// members with a limit of 30 shows 3 free of 30.
		if (maxPlayerNumber != 0)
		{
			setHeader(R.string.headertitlealliancelimitprogress, maxPlayerNumber - currentPlayerNumber, maxPlayerNumber);
		}
		for (PublicPlayer invitation : invitations)
		{
			DoubleLineHeaderItem header = new DoubleLineHeaderItem(getContext());
			// The player id is stored as the view id, and onClick reads it back to open the
			// profile.
			header.setId(invitation.id);
			header.setOnClickListener(this);
			header.setLabel(invitation.nick, String.valueOf(invitation.points) + " " + getString(R.string.points));
			addView(header);
		}

	}

	/**
	 * This methods opens the profile description of an invitation.
	 */
	@Override
	public void onClick(View view)
	{
		Bundle arguments = new Bundle();
		arguments.putInt("playerId", view.getId());
		getParentController().openController(ExternPlayerProfileController.class, arguments);
	}
}
