/*
 * Shows a read-only list of a player's alliance permissions: a "no permissions" row first, then
 * one row for each AlliancePermissions value. The rows that match the player's permission bit mask
 * are selected. onCreate takes the player from the "currentPlayer" argument and titles the screen
 * with the nick, and setup builds the list only after the view exists.
 */
package com.dorrefen.bk.controller.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.DiplomacySelectItem;

public class ShowPlayerPermissionController extends TitleModalController {

	Player player;

	@Override
	public void onCreate() {
		super.onCreate();
		// The "currentPlayer" argument must hold a Player; a missing one leaves player null, and
		// the nick lookup then throws.
		this.player = (Player)getArguments().getSerializable("currentPlayer");
		this.setTitle(player.nick);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = super.onCreateView(inflater, container);
		FrameLayout content = view.findViewById(R.id.content);
		inflater.inflate(R.layout.controller_permission_view, content, true);
		return view;
	}

	/**
	 * Rows are appended, so calling setup more than once duplicates them. An alliancePermission of
	 * 0 selects only the "none" row, because every bitwise AND below is then 0. Otherwise each
	 * permission whose bit is set is selected, and each of the other rows loses its right icon.
	 */
	public void setup(){
		ItemListView permissionItems  = this.getView().findViewById(R.id.permission_list);
		DiplomacySelectItem none = new DiplomacySelectItem(this.getContext());
		none.setIcon(R.drawable.permission0);
		none.setLabel(this.getString(R.string.no_permissions));
		if (player.alliancePermission == 0) {
			none.select();
		} else {
			none.removeRightIcon();
		}
		permissionItems.addView(none);

		for (AlliancePermissions permission : AlliancePermissions.values()){
			DiplomacySelectItem item = new DiplomacySelectItem(this.getContext());
			item.setIcon(PermissionUtils.getPermissionPictureResource(permission.getValue()));
			item.setLabel(this.getString(PermissionUtils.getPermissionStringResource(permission.getValue())));

			if ((player.alliancePermission & permission.getValue()) > 0 ){
				item.select();
			} else {
				item.removeRightIcon();
			}
			permissionItems.addView(item);
			}
		}

}
