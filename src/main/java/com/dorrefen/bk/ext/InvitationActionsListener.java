/*
 * Callbacks for accepting or declining an invitation, each given its id.
 */
package com.dorrefen.bk.ext;

public interface InvitationActionsListener {
	public void onAcceptInvitation(Integer invitationId);
	public void onDeclineInvitation(Integer invitationId);
}
