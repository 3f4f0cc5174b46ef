/*
 * Shows one alliance report, choosing a layout and a fill routine by the report's type id: 5 for
 * permissions changed, 7 for diplomatic status changed, and any other id for member reports.
 * onCreateView reads the report from the arguments and inflates the matching layout. onViewCreated
 * and refresh then call setup, which fills that layout. The two switches must agree on the ids,
 * because each fill routine looks up view ids in the layout chosen for its type. Tapping a player
 * or alliance row opens that profile through the parent controller, using the id stored in the
 * row's tag.
 */
package com.dorrefen.bk.controller;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.AllianceProfileController;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.util.AllianceUtils;
import com.dorrefen.bk.util.PermissionUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.DiplomacySelectItem;
import com.dorrefen.bk.view.items.DoubleLineHeaderItem;
import com.dorrefen.bk.view.items.IconTextArrowItem;

public class BriroRiaDetailController extends Controller {	
	/**
	 * Set in onCreateView and read by every setup method, so onCreateView must run before setup.
	 */
	BriroRia report;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		
		// The report arrives as a Serializable under "briroRia", put there by
		// AllianceReportsController.onShowDetails; the key must match on both sides.
		this.report = (BriroRia) this.getArguments().getSerializable("briroRia");
		View v = null;
		
		switch(this.report.type.id) {
		
			// permissions changed
			case 5:
				v = inflater.inflate(R.layout.controller_briroria_permissions_changed, container, false);
				break;
			// diplomatic status changed
			case 7:
				v = inflater.inflate(R.layout.controller_briroria_status_changed, container, false);
				break;
			default:
				v = inflater.inflate(R.layout.controller_briroria_member_invitations, container, false);
		}
		
		return v;

	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.setTitle(R.string.alliance_report);
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		this.setup();
	}

	@Override
	public void refresh() {
		super.refresh();
		
		// setup changes views, so it is posted to the UI thread.
		this.runOnUiThread(new Runnable(){
			public void run() {
				setup();
			}
		});
	}
	
	public void setup() {
		
		// The cases must stay in step with the layout switch in onCreateView, or a fill routine
		// would look up views its layout does not hold.
		switch(this.report.type.id) {
		
			case 5:
				this.setupAlliancePermissionsChangedReport();
				break;
			case 7:
				this.setupAllianceStatusChangedReport();
				break;
			default:
				this.setupAllianceMemberReport();
		}
	}
	
	public void setupAllianceStatusChangedReport() {
		// In this layout the to_player row shows the other alliance, not a player.
		DoubleLineHeaderItem header = (DoubleLineHeaderItem) this.getView().findViewById(R.id.header);
		IconTextArrowItem fromPlayer = (IconTextArrowItem) this.getView().findViewById(R.id.from_player);
		IconTextArrowItem toAlliance = (IconTextArrowItem) this.getView().findViewById(R.id.to_player);
		IconTextArrowItem newState = (IconTextArrowItem) this.getView().findViewById(R.id.new_state);
		IconTextArrowItem oldState = (IconTextArrowItem) this.getView().findViewById(R.id.old_state);		
		
		int reportTitleId = this.report.type.getTitleResId();
		header.setTopText(this.getContext().getString(reportTitleId));
		header.setBottomText(DateFormat.getDateFormat(this.getContext()).format(this.report.date) + " " + DateFormat.getTimeFormat(this.getContext()).format(this.report.date));
		header.removeArrow();

		fromPlayer.setLabel(this.report.sendingPlayer.nick);
		fromPlayer.setIcon(R.drawable.button_player);
		// The click handler casts the tag back to Integer, so the id stored here must be an int.
		fromPlayer.setTag(this.report.sendingPlayer.id);
		fromPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowPlayerProfile((Integer) v.getTag());
				
			}
		});
		
		toAlliance.setLabel(this.report.variables.alliance.name);
		toAlliance.setIcon(R.drawable.button_alliance);
		// Tapping this row opens the alliance profile for this entryId instead of a player
		// profile.
		toAlliance.setTag(this.report.variables.alliance.entryId);
		toAlliance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowAllianceProfile((Integer) v.getTag());
				
			}
		});
		
		// Each diplomacy value maps through AllianceUtils to a label and an icon. The right icon
		// is hidden because these two rows get no click listener.
		newState.setLabel(this.getString(AllianceUtils.getDiplomacyTranslatedStringId(this.report.variables.newDiplomacy)));
		newState.setIcon(AllianceUtils.getDiplomacyDrawable(this.report.variables.newDiplomacy));
		newState.makeRightIconInvisible();
		
		oldState.setLabel(this.getString(AllianceUtils.getDiplomacyTranslatedStringId(this.report.variables.oldDiplomacy)));
		oldState.setIcon(AllianceUtils.getDiplomacyDrawable(this.report.variables.oldDiplomacy));
		oldState.makeRightIconInvisible();
		
		
		
	}
	
	
	/**
	 * Fills the layout used for every type id other than 5 and 7.
	 */
	public void setupAllianceMemberReport() {
		DoubleLineHeaderItem header = (DoubleLineHeaderItem) this.getView().findViewById(R.id.header);
		IconTextArrowItem fromPlayer = (IconTextArrowItem) this.getView().findViewById(R.id.from_player);
		IconTextArrowItem toPlayer = (IconTextArrowItem) this.getView().findViewById(R.id.to_player);		
		
		int reportTitleId = this.report.type.getTitleResId();
		header.setTopText(this.getContext().getString(reportTitleId));
		header.setBottomText(DateFormat.getDateFormat(this.getContext()).format(this.report.date) + " " + DateFormat.getTimeFormat(this.getContext()).format(this.report.date));
		header.removeArrow();

		fromPlayer.setLabel(this.report.sendingPlayer.nick);
		fromPlayer.setIcon(R.drawable.button_player);
		fromPlayer.setTag(this.report.sendingPlayer.id);
		fromPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowPlayerProfile((Integer) v.getTag());
				
			}
		});
		
		// only these report types have a receiving player
		if(this.report.type.id == 1 
				|| this.report.type.id == 4) {
			toPlayer.setLabel(this.report.receivingPlayer.nick);
			toPlayer.setIcon(R.drawable.button_player);
			toPlayer.setTag(this.report.receivingPlayer.id);
			toPlayer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onShowPlayerProfile((Integer) v.getTag());
					
				}
			});
		} else {
			// For other types the to_header label and the to_player row are both hidden, leaving
			// only the sender.
			TextView toPlayerHeader = (TextView) this.getView().findViewById(R.id.to_header);
			toPlayerHeader.setVisibility(View.GONE);
			toPlayer.setVisibility(View.GONE);
		}
	}
	
	
	public void setupAlliancePermissionsChangedReport() {
		DoubleLineHeaderItem header = (DoubleLineHeaderItem) this.getView().findViewById(R.id.header);
		IconTextArrowItem fromPlayer = (IconTextArrowItem) this.getView().findViewById(R.id.from_player);
		IconTextArrowItem toPlayer = (IconTextArrowItem) this.getView().findViewById(R.id.to_player);
		ItemListView oldPermissionsList = (ItemListView) this.getView().findViewById(R.id.old_permissions);
		oldPermissionsList.setHeader(this.getString(R.string.old_permissions));
		ItemListView newPermissionsList = (ItemListView) this.getView().findViewById(R.id.new_permissions);
		newPermissionsList.setHeader(this.getString(R.string.new_permissions));
		
		// setup runs again on each refresh, so both lists are cleared before the permission rows
		// are added; without this every refresh would append another full set.
		oldPermissionsList.removeAllViews();
		newPermissionsList.removeAllViews();
		
		
		int reportTitleId = this.report.type.getTitleResId();
		header.setTopText(this.getContext().getString(reportTitleId));
		header.setBottomText(DateFormat.getDateFormat(this.getContext()).format(this.report.date) + " " + DateFormat.getTimeFormat(this.getContext()).format(this.report.date));
		header.removeArrow();

		fromPlayer.setLabel(this.report.sendingPlayer.nick);
		fromPlayer.setIcon(R.drawable.button_player);
		fromPlayer.setTag(this.report.sendingPlayer.id);
		fromPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowPlayerProfile((Integer) v.getTag());
				
			}
		});
		
		// Permission reports always show a receiving player, unlike member reports where only some
		// types have one.
		toPlayer.setLabel(this.report.receivingPlayer.nick);
		toPlayer.setIcon(R.drawable.button_player);
		toPlayer.setTag(this.report.receivingPlayer.id);
		toPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowPlayerProfile((Integer) v.getTag());
				
			}
		});
		
		// Every permission appears in both lists, selected or not, so the old and new lists line
		// up row by row.
		for(AlliancePermissions permission : AlliancePermissions.values()) {
			addPermissionItem(newPermissionsList, this.report.variables.newValue, permission);
			addPermissionItem(oldPermissionsList, this.report.variables.oldValue, permission);
		}
		

	}
	
	/**
	 * Adds one row for permissionType to items, marked selected when its bit is set in the
	 * permissions mask.
	 */
	public void addPermissionItem(ItemListView items, int permissions, AlliancePermissions permissionType) {
		DiplomacySelectItem permission = new DiplomacySelectItem(this.getContext());
		permission.setIcon(PermissionUtils.getPermissionPictureResource(permissionType.getValue()));
		permission.setLabel(this.getString(PermissionUtils.getPermissionStringResource(permissionType.getValue())));
		
		// permissions is a bit mask. Example: with mask 6, a permission of value 2 gives 2 & 6 = 2
		// and is selected, while a value of 1 gives 0 and loses its right icon.
		if ((permissionType.getValue() & permissions) > 0) {
			permission.select();
		} else {
			permission.removeRightIcon();
		}
		
		items.addView(permission);
	}
	
	public void onShowPlayerProfile(int playerId) {
		Bundle args = new Bundle();
		// All player rows in every report layout open their profile through this method.
		args.putInt("playerId",playerId);
		this.getParentController().openController(ExternPlayerProfileController.class, args);
	}
	
	public void onShowAllianceProfile(int allianceId) {
		Bundle args = new Bundle();
		// Uses the same "allianceId" key as AllianceSearchController.onShowProfile.
		args.putInt("allianceId",allianceId);
		this.getParentController().openController(AllianceProfileController.class, args);
	}
	

}
