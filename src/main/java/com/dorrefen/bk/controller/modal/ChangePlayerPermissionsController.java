/*
 * Edits an alliance member's permissions as a bit mask and submits it. onCreate reads the Player
 * from the "currentPlayer" argument, copies its alliancePermission into currentPermission and adds
 * a submit button. setup builds one row per AlliancePermissions value and selects it when its bit
 * is set. Tapping a row toggles that value in currentPermission and updates the row's icon. Submit
 * sends the mask, and onPostExecute writes it back to the player before closing.
 */
package com.dorrefen.bk.controller.modal;

import com.dorrefen.bk.model.Session;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.DiplomacySelectItem;

public class ChangePlayerPermissionsController extends TitleModalController {

	private Player player;
	
	/**
	 * Working copy of the mask; the player's own field is assigned only in onPostExecute.
	 */
	private Integer currentPermission;
	
	public void onCreate() {
		super.onCreate();

		Bundle arguments = getArguments();

		player = (Player)arguments.getSerializable("currentPlayer");
		currentPermission = player.alliancePermission;
		
		setTitle(player.nick);
		setRightButton(R.drawable.button_submit, submitChangeListener);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = super.onCreateView(inflater, container);

		FrameLayout contentView = (FrameLayout)v.findViewById(R.id.content);
		inflater.inflate(R.layout.controller_permission_view, contentView, true);
		
		return v;
	}
	
	
	
	public void setup() {
		ItemListView permissionItems = (ItemListView)getView().findViewById(R.id.permission_list);
		
		// Current member permissions
		for (AlliancePermissions perm : AlliancePermissions.values()) {
			DiplomacySelectItem permissionItem = new DiplomacySelectItem(getContext());
			permissionItem.setIcon(PermissionUtils.getPermissionPictureResource(perm.getValue()));
			permissionItem.setLabel(getString(PermissionUtils.getPermissionStringResource(perm.getValue())));

			// A row is selected when any bit of its value is set in the mask; mask 5 and value 4
			// give 4, so that row is selected.
			if ((currentPermission.intValue() & perm.getValue()) > 0) {
				permissionItem.select();
			} else {
				permissionItem.removeRightIcon();
			}
			// The tag carries the value so the shared click handler knows which bits to toggle.
			permissionItem.setTag(perm.getValue());
			permissionItem.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onChangePermissionItemSelection(v);
                }
            });
			permissionItems.addView(permissionItem);
		}
		
	}
	

	public void onChangePermissionItemSelection(View view) {

		Integer newViewTag = (Integer)view.getTag();
		
		// Subtracting or adding the tag flips exactly that bit when the value is a single bit:
		// mask 5 with tag 4 becomes 1, and mask 1 with tag 4 becomes 5.
		if ((currentPermission.intValue() & newViewTag.intValue()) > 0) {
			currentPermission = currentPermission - newViewTag;
			((DiplomacySelectItem)view).removeRightIcon();
		} else {
			currentPermission = currentPermission + newViewTag;
			((DiplomacySelectItem)view).select();
		}
	}
	
	public void onChangeMemberPermission(final Integer newPermissions) {
		
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			
			@Override
			public void doNetwork() throws NetworkException,
					NetworkError {
				Session.current.setPermission(newPermissions, player);
			}
			
			@Override
			public void onPostExecute() {
				// Updates the Player object taken from the arguments, so anything else holding
				// that object sees the new mask.
				player.alliancePermission = currentPermission;
				close();
			}
		});
		
	};
	
	private final View.OnClickListener submitChangeListener = new View.OnClickListener() {
        public void onClick(View v) {
        	onChangeMemberPermission(currentPermission);
        }
    };
	
}
