/*
 * Builds the current player's alliance menu as a list of rows: profile, members, points, rank,
 * forum, reports, diplomacy and invitations, followed by one leave-or-disband button. Every figure
 * comes from Session.current.player and its alliance. setup discards any existing rows and creates
 * new ones. updateViews only rewrites the labels on the rows setup made, so setup must have run
 * first. Row clicks open further controllers through the parent controller, and leaving or
 * disbanding asks for confirmation in a dialog before the server call is made.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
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

	/**
	 * The rows are kept as fields so updateViews can relabel them without rebuilding the list.
	 * Each one is replaced with a new view on every setup call.
	 */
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

	public void setup() {
		// Clearing first stops repeated calls, such as those from refresh, from stacking a second
		// set of rows. It also drops the old rows together with their click listeners.
		this.removeAllViews();
		final Alliance playerAlliance = Session.current.player.getAlliance();
		// This is a bit mask of the player's alliance rights, and it is tested below for the
		// disband right. A value of -1 is also treated as allowing disband.
		final int permission = Session.current.player.alliancePermission;

		// create views
		this.profileItem = new ClickableAllianceMenuItem(this.getContext());
		this.reportsItem = new ClickableAllianceMenuItem(this.getContext());
		this.memberItem = new AllianceMemberItem(this.getContext());
		this.rankItem = new ClickableAllianceValueMenuItem(this.getContext());
		this.forumItem = new ClickableAllianceValueMenuItem(this.getContext());
		this.diplomacyItem = new ClickableAllianceValueMenuItem(this.getContext());
		this.invitationItem = new ClickableAllianceValueMenuItem(this.getContext());
		this.pointItem = new SimpleAllianceMenuItem(this.getContext());
		this.actionItem = new SimpleButtonItem(this.getContext());
		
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

		this.memberItem.setLabel(this.getString(R.string.members), String.valueOf(playerAlliance.getMembers().size()));
		this.memberItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowMemberList();
			}
		});
		this.pointItem.setLabel(this.getString(R.string.points), String.valueOf(playerAlliance.getPoints()));
		this.rankItem.setLabel(this.getString(R.string.rank), String.valueOf(playerAlliance.getRank()));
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

		this.diplomacyItem.setLabel(this.getString(R.string.diplomacy), String.valueOf(playerAlliance.getDiplomacies()
			.size()));
		// The diplomacy row always shows its count, but it only gets a click handler when there is
		// at least one entry. A row reading 0 does nothing when tapped.
		if (playerAlliance.getDiplomacies() != null && playerAlliance.getDiplomacies().size() > 0) {
			this.diplomacyItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShowDiplomacies();
				}
			});
		}

		this.invitationItem.setLabel(this.getString(R.string.invitations), String.valueOf(playerAlliance.getInvitations()
			.size()));
		// Invitations follow the same rule as diplomacy: there is no click handler unless at least
		// one invitation exists.
		if (playerAlliance.getInvitations() != null && playerAlliance.getInvitations().size() > 0) {
			this.invitationItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShowOwnInvitations();
				}
			});
		}

		// The forum row is only filled on the phone format; on other formats it is set to GONE, so
		// it takes no space. Both counts stay 0 when there are no threads, which gives "0 / 0".
		// With 12 threads of which 3 are unread, the label reads "3 / 12".
		if (this.format() == Controller.Format.PHONE) {
			Integer unread = 0;
			Integer total = 0;
			if (Session.current.forumThreads != null
				&& Session.current.forumThreads.size() > 0) {
				total = Session.current.forumThreads.size();
				unread = Session.current.forumThreads.unreadCount();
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
					// The alliance id is captured when setup runs, so the disband request carries
					// the id of the alliance shown at that moment.
					onDisbandAlliance(playerAlliance.getId());
				}
			});
		} else {
			// Without the disband bit (and with a mask other than -1), the button only offers
			// leaving.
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
	 * This method only relabels the existing rows and leaves the click handlers as setup set them.
	 * A diplomacy or invitation row that had no handler stays unclickable until setup runs again.
	 * It reads the same session fields as setup and needs the rows that setup created.
	 */
	public void updateViews() {

		final Alliance playerAlliance = Session.current.player.getAlliance();
		final int permission = Session.current.player.alliancePermission;

		this.profileItem.setLabel(this.getString(R.string.profile));
		// The member row is updated through setCount rather than setLabel, so its label text stays
		// as setup set it.
		this.memberItem.setCount(playerAlliance.getMembers().size());
		this.pointItem.setLabel(this.getString(R.string.points), String.valueOf(playerAlliance.getPoints()));
		this.rankItem.setLabel(this.getString(R.string.rank), String.valueOf(playerAlliance.getRank()));
		this.reportsItem.setLabel(this.getString(R.string.report));

		this.diplomacyItem.setLabel(this.getString(R.string.diplomacy), String.valueOf(playerAlliance.getDiplomacies()
			.size()));
		this.invitationItem.setLabel(this.getString(R.string.invitations), String.valueOf(playerAlliance.getInvitations()
			.size()));

		// As in setup, forumThreads is only read for the phone format, and without threads the
		// label reads "0 / 0".
		if (this.format() == Controller.Format.PHONE) {
			final boolean hasThreads = Session.current.forumThreads != null;
			final Integer newThreads = hasThreads ? Session.current.forumThreads.unreadCount() : 0;
			this.forumItem.setLabel(this.getString(R.string.forum),
					newThreads.toString() + " / " + (hasThreads ? Session.current.forumThreads.size() : 0));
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
	 * The whole menu is rebuilt on the UI thread, but only when the player has an alliance whose
	 * id is above 0. Otherwise no rows are rebuilt.
	 */
	public void refresh() {
		super.refresh();
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// check if player already has an alliance
				if (Session.current.player.getAlliance() != null
					&& Session.current.player.getAlliance().getId() > 0) {
					AllianceMenuController.this.setup();
				} else {
					AllianceMenuController.this.getActivity().getRootView();
				}
			}
		});
	}

	/**
	 * Show the forum controller.
	 */
	public void onShowForum() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(ForumController.class, arguments);
	}

	/**
	 * Shows the ranking.
	 */
	public void onShowRanking() {
		Bundle args = new Bundle();
		// The ranking and member screens receive the whole alliance as a serializable argument,
		// while the profile screen receives only the alliance id.
		args.putSerializable("alliance", Session.current.player.getAlliance());
		this.getParentController().openController(AllianceRankingsController.class, args);
	}

	/**
	 * The reports screen is opened with an empty argument bundle, as are the diplomacy, invitation
	 * and forum screens.
	 */
	public void onShowReports() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(AllianceReportsController.class, arguments);
	}

	public void onShowDiplomacies() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(AllianceDiplomacyViewController.class, arguments);
	}

	public void onShowOwnInvitations() {
		Bundle arguments = new Bundle();
		this.getParentController().openController(AllianceInvitationsViewController.class, arguments);
	}

	/**
	 * Display the own alliance profile.
	 */
	public void onShowProfile() {
		Bundle arguments = new Bundle();
		arguments.putInt("allianceId", Session.current.player.getAlliance().getId());
		this.getParentController().openController(AllianceProfileController.class, arguments);
	}

	/**
	 * Display the alliance member list.
	 */
	public void onShowMemberList() {
		Bundle arguments = new Bundle();
		arguments.putSerializable("alliance", Session.current.player.getAlliance());
		this.getParentController().openController(AllianceMemberController.class, arguments);
	}

	/**
	 * Leave the alliance.
	 */
	public void onLeaveAlliance() {
		// The OK handler dismisses the dialog first and then hands the server call, together with
		// the activity, to AsyncNetworkTask.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

					@Override
					public void doNetwork() throws NetworkException, NetworkError {
						Session.current.leaveAlliance();
						// The player read back after the server call has no alliance any more.
					}
				});
			}
		};
		// Because of setCancelable(false), the dialog can only be left through Cancel or OK.
		new BkAlertDialog.Builder(this.getActivity()).setCancelable(false).setTitle(this.getString(R.string.leave_alliance))
			.setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
			.setPositiveButton(R.string.ok, okListener)
			.create()
			.show();
	}

	/**
	 * Disband the alliance.
	 */
	public void onDisbandAlliance(final Integer allianceId) {
		// This uses the same confirmation flow as onLeaveAlliance, but the request carries the
		// alliance id passed in from setup.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

					@Override
					public void doNetwork() throws NetworkException, NetworkError {
						Session.current.disbandAlliance(allianceId);
					}
				});
			}
		};
		new BkAlertDialog.Builder(this.getActivity()).setCancelable(false).setTitle(this.getString(R.string.disband_alliance))
			.setNegativeButton(R.string.cancel, BkAlertDialog.cancelListener)
			.setPositiveButton(R.string.ok, okListener)
			.create()
			.show();
	}
}
