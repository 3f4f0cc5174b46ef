/*
 * Shows another player's profile. It loads the player whose id arrives in the arguments, then
 * fills three item lists: profile details, the actions the signed-in player may take, and the
 * player's habitats. onCreate starts the load in the background. When the load finishes, and on
 * every later refresh, setup runs on the UI thread, clears the three lists and rebuilds them from
 * the loaded player and the session's own player. Until the load returns, player stays null and
 * setup draws nothing. Action handlers either open another controller with data in a Bundle or
 * send a request through the session in the background.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.controller.modal.ChangePlayerPermissionsController;
import com.dorrefen.bk.controller.modal.SendMessageController;
import com.dorrefen.bk.controller.modal.ShowPlayerPermissionController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Habitat;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.ClickableAllianceValueMenuItem;
import com.dorrefen.bk.view.items.HeaderView;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.InformationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternPlayerProfileController extends Controller {

	private ItemListView			actionList;
	private ItemListView			playerInformationList;
	/**
	 * Written by the background task in getInformation and null until it finishes. Only setup
	 * checks for null; the methods it calls, and the click handlers, assume a loaded player.
	 */
	private Player					player;
	private ItemListView			castleList;
	/**
	 * Read from the "playerId" argument in onCreate; getInt yields 0 when that key is absent.
	 */
	private Integer playerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.view_extern_player_profile, container, false);
		return v;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.playerId = (Integer) this.getArguments().getInt("playerId");
		// The load starts here, and setup draws once the network call returns. Before that,
		// refresh or setup leave the lists alone because player is still null.
		this.getInformation();
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setTitle(Session.current.selectedHabitat().name);
		this.updateTitleBar();
	}

	@Override
	public void refresh() {
		super.refresh();
		this.setTitle(Session.current.selectedHabitat().name);
		this.updateTitleBar();
		// setup reads and changes views, so the rebuild is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ExternPlayerProfileController.this.setup();
			}
		});
	}

	public void getInformation() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// Runs off the UI thread. The result becomes visible to the UI only through the
				// setup posted from onPostExecute.
				player = (Player) Session.current.getPlayerInformation(playerId);

			}

			@Override
			public void onPostExecute() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ExternPlayerProfileController.this.setup();
					}
				});
			}

		});
	}

	public void setup() {
		this.setTitle(Session.current.selectedHabitat().name);
		this.updateTitleBar();
		// Without a loaded player the title is still updated, but no list is touched.
		if (player != null) {
			playerInformationList = (ItemListView) getView().findViewById(R.id.player_profile);
			// Each list is emptied before it is refilled, so repeated setup calls (load finished,
			// then refresh) show one copy of every row rather than stacking them.
			playerInformationList.removeAllViews();
			actionList = (ItemListView) getView().findViewById(R.id.action_list);
			actionList.removeAllViews();
			castleList = (ItemListView) getView().findViewById(R.id.castle_list);
			castleList.removeAllViews();
			castleList.setHeader(this.getString(R.string.habitat_list));
			setupProfileHeader();
			setUpActions();
			// A null or empty habitat list hides the whole castle section instead of showing just
			// its header.
			if (player.habitats != null && player.habitats.size() != 0) {
				setupCastleList();
			} else {
				castleList.setVisibility(View.GONE);
			}
			if (player.isOnVacation() == true) {
				playerInformationList.setFooter(this.getString(R.string.player_is_on_vacation));
			}
		}
	}

	public void setupProfileHeader() {
		HeaderView playerItem = new HeaderView(this.getContext());

		Integer drawable = null;

		// On your own profile the right icon is the player icon. For others it is the diplomacy
		// icon toward their alliance, but only when the alliance id is positive. If there is no
		// alliance, or the utility returns null, the neutral alliance icon is used.
		if (player.id == Session.current.player.id) {
			drawable = R.drawable.player;
		} else {
			if (player.getAlliance() != null && player.getAlliance().getId() > 0) {
				drawable = AllianceUtils.getDiplomacyDrawable(Session.current.player, player.getAlliance().getId());
			}
		}

		if (drawable == null) {
			drawable = R.drawable.alliance_neutral;
		}

		playerItem.setLabel(player.nick, String.valueOf(player.points));
		playerItem.setIcon(R.drawable.button_player);
		playerItem.setRightIcon(drawable);
		playerItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onPlayer();
			}

		});
		playerInformationList.addView(playerItem);
		HeaderView allianceItem = new HeaderView(this.getContext());
		allianceItem.setIcon(R.drawable.button_alliance);

		playerInformationList.addView(allianceItem);
		// With no alliance the row shows "0" points, has no right icon and no click handler.
		// Otherwise it opens the alliance profile, and the permission-icon row is added directly
		// below it.
		if (player.getAlliance() == null || player.getAlliance().getId() <= 0 || player.getAlliance().getId() <= 0) {
			allianceItem.setLabel(this.getString(R.string.no_alliance), Integer.valueOf(0).toString());
			allianceItem.makeRightIconInvisible();
		} else {
			allianceItem.setLabel(player.getAlliance().getName(), String.valueOf(player.getAlliance().getPoints()));
			allianceItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onShowAllianceProfile(player.getAlliance().getId());
				}

			});
			addPermissionIcons();
		}
		ClickableAllianceValueMenuItem ranking = new ClickableAllianceValueMenuItem(this.getContext());
		ranking.setLabel(this.getString(R.string.rank), String.valueOf(player.rank));
		ranking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowRanking();
			}
		});
		playerInformationList.addView(ranking);

		InformationView castlesCount;
		castlesCount = new InformationView(this.getContext());
		castlesCount.removeIcon();
		castlesCount.setLabel(this.getString(R.string.castles),
				String.valueOf(player.habitats == null ? 0 : player.habitats.size()));
		playerInformationList.addView(castlesCount);

	}

	private void onPlayer() {
		this.showPlayer(player);
	}

	/**
	 * Builds one row of permission icons for the viewed player and appends it to the profile list.
	 * Only setupProfileHeader calls it, and only when the player is in an alliance.
	 */
	private void addPermissionIcons() {
		final ArrayList<Integer> list = new ArrayList<Integer>();

		// one icon per permission bit the player holds
		for (AlliancePermissions permission : AlliancePermissions.values()) {
			// A bitwise test per permission. For example, a mask of 5 matches a permission whose
			// value is 1 or 4, but not 2.
			if ((player.alliancePermission & permission.getValue()) > 0) {
				list.add(PermissionUtils.getPermissionPictureResource(permission.getValue()));
			}
		}
		// With no matching bits a single placeholder icon is shown. Otherwise the order is
		// reversed, so icons run opposite to the declaration order of AlliancePermissions.
		if (list.size() == 0) {
			list.add(R.drawable.permission0);
		} else {
			Collections.reverse(list);
		}

		LinearLayout ll = new LinearLayout(this.getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(layoutParams);

		Integer iconSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.icon_base_size);

		// Width 0 with weight 1 splits the row evenly among the icons. For example, three icons
		// each take a third of the row. One LayoutParams object is shared by all of them.
		LayoutParams iconParams = new LayoutParams(0, iconSize.intValue());
		iconParams.weight = 1;

		for (Integer id : list) {
			ImageView icon = new ImageView(this.getContext());
			icon.setLayoutParams(iconParams);
			icon.setImageResource(id);
			ll.addView(icon);
		}
		// Tapping anywhere in the row opens the read-only permission view for this player.
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onShowPermissions();
			}
		});
		playerInformationList.addView(ll);
	}

	/**
	 * First derives flags from the session's own player and alliance, then adds rows. The
	 * copy-link row is always present; every other row appears only when viewing someone else.
	 */
	public void setUpActions() {
		boolean ownPlayerIsAllianceMember = false;
		if (Session.current.player.getAlliance() != null && Session.current.player.getAlliance().getId() > 0) {
			ownPlayerIsAllianceMember = true;
		}
		boolean isPlayerInOwnAlliance = false;
		// The own-alliance membership lookup runs only when the signed-in player belongs to an
		// alliance. Otherwise getAlliance() could be null.
		if (ownPlayerIsAllianceMember && Session.current.player.getAlliance().getMembers().findByPlayerId(this.player.id) != null) {
			isPlayerInOwnAlliance = true;
		}
		boolean hasChangePermission = false;
		if (ownPlayerIsAllianceMember) {
			// A permission value of -1 passes this check, as it does the invite and dismiss
			// checks; otherwise the specific bit must be set.
			if ((Session.current.player.alliancePermission == -1)
					|| ((Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_CHANGE_PERMISSION
							.getValue()) > 0)) {
				hasChangePermission = true;
			}
		}
		boolean hasInvitePermission = false;
		if (ownPlayerIsAllianceMember) {
			if ((Session.current.player.alliancePermission == -1)
					|| ((Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_INVITE_PLAYER
							.getValue()) > 0)) {
				hasInvitePermission = true;
			}
		}

		boolean hasDismissPermission = false;
		if (ownPlayerIsAllianceMember) {
			if ((Session.current.player.alliancePermission == -1)
					|| ((Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_DISMISS_PLAYER
							.getValue()) > 0)) {
				hasDismissPermission = true;
			}
		}
		boolean isPlayerInvited = false;
		// The size check skips the lookup when there are no pending invitations.
		if (ownPlayerIsAllianceMember && Session.current.player.getAlliance().getInvitations().size() > 0) {
			if (Session.current.player.getAlliance().getInvitations().findByPlayerId(this.player.id) != null) {
				isPlayerInvited = true;
			}
		}

		IconTextIconItem copyLink = new IconTextIconItem(this.getContext());
		copyLink.setLabel(this.getContext().getString(R.string.copy_player_link));
		copyLink.removeRightIcon();
		copyLink.setIcon(R.drawable.pasteboard_player_icon);
		copyLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCopyPlayerLink(player.id);
			}

		});
		actionList.addView(copyLink);
		// Your own profile offers only the copy-link action.
		if (this.player.id != Session.current.player.id) {
			IconTextIconItem send = new IconTextIconItem(this.getContext());
			send.removeRightIcon();
			send.setIcon(R.drawable.button_messages);
			send.setLabel(this.getContext().getString(R.string.send_message));
			send.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					onSendMessage();
				}

			});
			actionList.addView(send);

			if (ownPlayerIsAllianceMember) {

				// One item serves either as "dismiss" for fellow members or as "invite/revoke" for
				// outsiders. It is added only when the matching permission holds, so a member
				// without that right sees no alliance action.
				IconTextIconItem allianceAction = new IconTextIconItem(this.getContext());
				allianceAction.removeRightIcon();

				if (isPlayerInOwnAlliance) {
					if (hasChangePermission) {
						// For fellow members, the permission row is added before the dismiss row,
						// so it appears above it.
						IconTextIconItem permissionAction = new IconTextIconItem(this.getContext());
						permissionAction.removeRightIcon();
						permissionAction.setIcon(R.drawable.permission32);
						permissionAction.setLabel(this.getContext().getString(R.string.permission));
						permissionAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onChangePermission();

							}

						});
						actionList.addView(permissionAction);
					}

					if (hasDismissPermission) {
						allianceAction.setIcon(R.drawable.permission02);
						allianceAction.setLabel(this.getContext().getString(R.string.dismiss_member));
						allianceAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onDismissMember(player.id);
							}

						});
						actionList.addView(allianceAction);
					}

				} else if (hasInvitePermission) {
					allianceAction.setIcon(R.drawable.permission0);
					// A pending invitation turns the action into revoke; otherwise it is invite.
					// For example, an outsider already invited shows "revoke invitation".
					if (isPlayerInvited) {
						allianceAction.setLabel(this.getContext().getString(R.string.revoke_invitation));
						allianceAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onRevokeInvitation(player.id);
							}

						});
					} else {
						allianceAction.setLabel(this.getContext().getString(R.string.invite_player));
						allianceAction.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								onInvite(player.id);
							}

						});
					}
					actionList.addView(allianceAction);
				}
			}

		}

	}

	public void setupCastleList() {
		List<PublicHabitat> habitatList = player.habitats;
		for (int i = 0; i < habitatList.size(); i++) {
			final PublicHabitat habitat = habitatList.get(i);
			final InformationView castle = new InformationView(this.getContext());
			// Each habitat row, when tapped, centers the map on that habitat's map coordinates.
			castle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Point center = new Point(habitat.getMapX(), habitat.getMapY());
					showCoordinates(center);
				}
			});
			castle.setIcon(R.drawable.center_habitat);
			if (habitat.getPoints() == 0) {
				castle.setLabel(habitat.getName(), Integer.valueOf(0).toString());
			} else {
				castle.setLabel(habitat.getName(), String.valueOf(habitat.getPoints()));
			}
			castleList.addView(castle);
		}
	}

	public void onCopyPlayerLink(Integer playerId) {
		// Builds the link prefix, then "://player?", the player id, "&" and the selected world id.
		// For example, player 42 in world 7 gives "<prefix>://player?42&7".
		String url = "" + this.getString(R.string.link_prefix) + "://player?" + playerId + "&"
				+ Worlds.current.selected.id;
		ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		// setText replaces whatever was on the clipboard. The toast then reuses the action's label
		// as its confirmation.
		clipboard.setText(url);
		Toast.makeText(this.getContext(), this.getString(R.string.copy_player_link), Toast.LENGTH_SHORT).show();
	}

	public void onInvite(final Integer playerId) {
		// Only doNetwork is overridden here, so this method does not rebuild the action list. The
		// invite/revoke label changes only the next time setup runs. The same holds for revoke and
		// dismiss below.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.sendInvitation(playerId);
			}

		});
	}

	public void onRevokeInvitation(final Integer playerId) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.cancelInvitation(playerId);
			}

		});
	}

	public void onDismissMember(final Integer playerId) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.dismissPlayer(playerId);
			}

		});

	}

	/**
	 * This and the following openers pass this player, serialized into a Bundle, to the parent
	 * controller, which opens the target screen. The key differs by target: "player", "receiver"
	 * or "currentPlayer".
	 */
	public void onShowRanking() {
		Bundle aBundle = new Bundle();
		aBundle.putSerializable("player", player);
		this.getParentController().openController(PlayerRankingsController.class, aBundle);
	}

	public void onSendMessage() {
		Bundle aBundle = new Bundle();
		aBundle.putSerializable("receiver", this.player);
		this.getParentController().openController(SendMessageController.class, aBundle);
	}

	public void onChangePermission() {
		Bundle aBundle = new Bundle();
		aBundle.putSerializable("currentPlayer", this.player);
		this.getParentController().openController(ChangePlayerPermissionsController.class, aBundle);
	}

	public void onShowPermissions() {
		Bundle aBundle = new Bundle();
		aBundle.putSerializable("currentPlayer", this.player);
		this.getParentController().openController(ShowPlayerPermissionController.class, aBundle);
	}

	/**
	 * Only the alliance id is passed, as an int under "allianceId", not a serialized object.
	 */
	public void onShowAllianceProfile(int allianceId) {
		Bundle aBundle = new Bundle();
		aBundle.putInt("allianceId", allianceId);
		this.getParentController().openController(AllianceProfileController.class, aBundle);
	}

}
