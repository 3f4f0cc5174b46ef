package com.dorrefen.bk.controller.listcontrollers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.AllianceInvitationsViewController;
import com.dorrefen.bk.controller.AllianceMemberController;
import com.dorrefen.bk.controller.AllianceRankingsController;
import com.dorrefen.bk.controller.AllianceReportsController;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.ForumController;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.view.items.AllianceMemberItem;
import com.dorrefen.bk.view.items.ClickableAllianceMenuItem;
import com.dorrefen.bk.view.items.ClickableAllianceValueMenuItem;
import com.dorrefen.bk.view.items.SimpleAllianceMenuItem;
import com.dorrefen.bk.view.items.SimpleButtonItem;

/**
 * Controller to show alliance managment.
 * 
 */
public class AllianceMenuController extends ItemListController {

	private AllianceMemberItem memberItem;

	private SimpleAllianceMenuItem pointItem;

	private ClickableAllianceValueMenuItem rankItem;

	private ClickableAllianceMenuItem reportsItem;

	private ClickableAllianceValueMenuItem diplomacyItem;

	private ClickableAllianceValueMenuItem invitationItem;

	private ClickableAllianceValueMenuItem forumItem;

	private ClickableAllianceMenuItem profileItem;

	private SimpleButtonItem actionItem;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setup();
	}

	/**
	 * Rebuilds the whole list from the session: all existing views are removed, then new items are
	 * created and added, so calling it again never duplicates rows. Row order on screen follows
	 * the addView order below, not the creation order.
	 */
	public void setup() {
		this.removeAllViews();
		// Assumes the player has an alliance; members, diplomacies and invitations are
		// dereferenced for their size, so a null alliance or a null list throws here.
		final Alliance playerAlliance = this.session().player.alliance;
		final int permission = this.session().player.alliancePermission;

		// create views
		this.profileItem = new ClickableAllianceMenuItem(this.context());
		this.reportsItem = new ClickableAllianceMenuItem(this.context());
		this.memberItem = new AllianceMemberItem(this.context());
		this.rankItem = new ClickableAllianceValueMenuItem(this.context());
		this.forumItem = new ClickableAllianceValueMenuItem(this.context());
		this.diplomacyItem = new ClickableAllianceValueMenuItem(this.context());
		this.invitationItem = new ClickableAllianceValueMenuItem(this.context());
		this.pointItem = new SimpleAllianceMenuItem(this.context());
		this.actionItem = new SimpleButtonItem(this.context());
		
		// add to list
		this.addView(this.profileItem);
		this.addView(this.memberItem);
		this.addView(this.pointItem);
		this.addView(this.rankItem);
		this.addView(this.forumItem);
		this.addView(this.reportsItem);
		this.addView(this.diplomacyItem);
		this.addView(this.invitationItem);
		this.addView(this.actionItem);

		this.profileItem.setLabel(this.getString(R.string.profile));
		this.profileItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowProfile();
			}
		});

		this.memberItem.setLabel(this.getString(R.string.members), String.valueOf(playerAlliance.members.size()));
		this.memberItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowMemberList();
			}
		});
		this.pointItem.setLabel(this.getString(R.string.points), playerAlliance.points.toString());
		this.rankItem.setLabel(this.getString(R.string.rank), playerAlliance.rank.toString());
		this.rankItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowRanking();
			}
		});
		this.reportsItem.setLabel(this.getString(R.string.report));
		this.reportsItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowReports();
			}
		});

		// The count is read before the null check below, so that check only controls whether the
		// row is clickable; with zero diplomacies the row shows 0 and does nothing on click.
		this.diplomacyItem.setLabel(this.getString(R.string.diplomacy), String.valueOf(playerAlliance.diplomacies
			.size()));
		if (playerAlliance.diplomacies != null && playerAlliance.diplomacies.size() > 0) {
			this.diplomacyItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShowDiplomacies();
				}
			});
		}

		this.invitationItem.setLabel(this.getString(R.string.invitations), String.valueOf(playerAlliance.invitations
			.size()));
		// As with diplomacy, an empty invitation list leaves the row visible but without a click
		// listener.
		if (playerAlliance.invitations != null && playerAlliance.invitations.size() > 0) {
			this.invitationItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShowOwnInvitations();
				}
			});
		}

		// The forum row is only shown on the phone format; on other formats it stays in the list
		// but is hidden with GONE.
		if (this.format() == Controller.Format.PHONE) {
			Integer unread = 0;
			Integer total = 0;
			// Without threads the label reads "0 / 0"; the row stays clickable either way.
			if (this.session().player.alliance.forumThreads != null
				&& this.session().player.alliance.forumThreads.size() > 0) {
				total = this.session().player.alliance.forumThreads.size();
				unread = this.session().player.alliance.forumThreads.unreadCount();
			}
			this.forumItem.setLabel(this.getString(R.string.forum), unread.toString() + " / " + total.toString());
			this.forumItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AllianceMenuController.this.onShowForum();
				}
			});
		} else {
			this.forumItem.setVisibility(View.GONE);
		}

		// determine if leave or disband
		if (permission == -1 || (AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue() & permission) > 0) {
			// if disband permission, allow user to disband alliance
			this.actionItem.setLabel(this.getString(R.string.disband_alliance));
			this.actionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// playerAlliance is captured when the list is built, so the id sent is the one
					// shown at that time.
					onDisbandAlliance(playerAlliance.id);
				}
			});
		} else {
			this.actionItem.setLabel(this.getString(R.string.leave_alliance));
			this.actionItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLeaveAlliance();
				}
			});
		}
	}

	/**
	 * Refreshes labels on the items created by setup without rebuilding them, so setup must have
	 * run first. Click listeners are not changed here, so a switch between leave and disband only
	 * changes the text.
	 */
	public void updateViews() {

		final Alliance playerAlliance = this.session().player.alliance;
		final int permission = this.session().player.alliancePermission;

		this.profileItem.setLabel(this.getString(R.string.profile));
		this.memberItem.setCount(playerAlliance.members.size());
		this.pointItem.setLabel(this.getString(R.string.points), playerAlliance.points.toString());
		this.rankItem.setLabel(this.getString(R.string.rank), playerAlliance.rank.toString());
		this.reportsItem.setLabel(this.getString(R.string.report));

		this.diplomacyItem.setLabel(this.getString(R.string.diplomacy), String.valueOf(playerAlliance.diplomacies
			.size()));
		this.invitationItem.setLabel(this.getString(R.string.invitations), String.valueOf(playerAlliance.invitations
			.size()));

		// Unlike setup, this reads forumThreads without a null check and even when the forum row
		// is hidden.
		final Integer newThreads = playerAlliance.forumThreads.unreadCount();
		if (this.format() == Controller.Format.PHONE) {
			this.forumItem.setLabel(this.getString(R.string.forum),
					newThreads.toString() + " / " + playerAlliance.forumThreads.size());
		}
		// determine if leave or disband
		if (permission == -1 || (AlliancePermissions.PERMISSION_DISBAND_ALLIANCE.getValue() & permission) > 0) {
			// if disband permission, allow user to disband alliance
			this.actionItem.setLabel(this.getString(R.string.disband_alliance));
		} else {
			this.actionItem.setLabel(this.getString(R.string.leave_alliance));
		}
	}

	/**
	 * Rebuilds on the UI thread because update may be called from another thread. The list is only
	 * rebuilt while the player has an alliance with an id; an empty Alliance, as set after
	 * leaving, has none.
	 */
	public void update() {
		super.update();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// check if player already has an alliance
				if (AllianceMenuController.this.session().player.alliance != null
					&& AllianceMenuController.this.session().player.alliance.id != null) {
					AllianceMenuController.this.setup();
				} else {
					AllianceMenuController.this.activity().getRootView();
				}
			}
		});
	}

	/**
	 * Show the forum controller.
	 */
	public void onShowForum() {
		Bundle arguments = new Bundle();
		this.parent().openController(ForumController.class, arguments);
	}

	/**
	 * Shows the ranking.
	 */
	public void onShowRanking() {
		Bundle args = new Bundle();
		args.putSerializable("alliance", this.session().player.alliance);
		this.parent().openController(AllianceRankingsController.class, args);
	}

	public void onShowReports() {
		Bundle arguments = new Bundle();
		this.parent().openController(AllianceReportsController.class, arguments);
	}

	public void onShowDiplomacies() {
		Bundle arguments = new Bundle();
		this.parent().openController(AllianceDiplomacyViewController.class, arguments);
	}

	public void onShowOwnInvitations() {
		Bundle arguments = new Bundle();
		this.parent().openController(AllianceInvitationsViewController.class, arguments);
	}

	/**
	 * Display the own alliance profile.
	 */
	public void onShowProfile() {
		Bundle arguments = new Bundle();
		// putInt unboxes the id, so a null id throws here.
		arguments.putInt("allianceId", this.session().player.alliance.id);
		this.parent().openController(AllianceProfileController.class, arguments);
	}

	/**
	 * Display the alliance member list.
	 */
	public void onShowMemberList() {
		Bundle arguments = new Bundle();
		arguments.putSerializable("alliance", this.session().player.alliance);
		this.parent().openController(AllianceMemberController.class, arguments);
	}

	/**
	 * Leave the alliance.
	 */
	public void onLeaveAlliance() {
		// The network call only runs after the player confirms; the dialog cannot be cancelled by
		// touching outside or pressing back.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runNetworkTask(new AsyncNetworkTask.NetworkTask() {

					@Override
					public void doNetwork() throws NetworkException, NetworkError {
						session().leaveAlliance();
						// Replaces the alliance with an empty one after the server call instead of
						// setting null, so later reads of player.alliance find an object whose id
						// is unset.
						session().player.alliance = new Alliance();
					}
				});
			}
		};
		new BkAlertDialog.Builder(this.activity()).setCancelable(false).setTitle(this.getString(R.string.leave_alliance))
			.setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
			.setPositiveButton(R.string.ok, okListener)
			.create()
			.show();
	}

	/**
	 * Disband the alliance.
	 */
	public void onDisbandAlliance(final Integer allianceId) {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				runNetworkTask(new AsyncNetworkTask.NetworkTask() {

					@Override
					public void doNetwork() throws NetworkException, NetworkError {
						session().disbandAlliance(allianceId);
						session().player.alliance = new Alliance();
					}
				});
			}
		};
		new BkAlertDialog.Builder(this.activity()).setCancelable(false).setTitle(this.getString(R.string.disband_alliance))
			.setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
			.setPositiveButton(R.string.ok, okListener)
			.create()
			.show();
	}
}
