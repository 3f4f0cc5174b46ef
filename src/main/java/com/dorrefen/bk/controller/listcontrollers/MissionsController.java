/*
 * Lists the permanent missions that the current building can run and lets the player start one
 * mission, start a group of selected missions, speed up one running mission or all of them, or
 * open a mission's details. onViewCreated reads the building argument, resets the mission sets,
 * checks whether this building matches the habitat's own building, restores the saved selection
 * and mode, and then calls setup. setup clears and rebuilds the whole list, and refresh, selection
 * clicks and mode switches all call it again. The listeners share selectedMissions, savedMissions
 * and multimode, selection changes are stored under a world_player_habitat key, and every server
 * action goes through AsyncNetworkTask.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.util.AccountManager;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.util.IdCollections;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.HabitatMission;
import com.dorrefen.bk.model.HabitatMissions;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Missions;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.BuildingUtils;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.MissionView;
import com.dorrefen.bk.view.items.TextActionItem;
import com.dorrefen.bk.view.items.ToggleView;

import java.util.ArrayList;
import java.util.List;

public class MissionsController extends ItemListController {
	/**
	 * Mission set written to preferences; loadPrefs adds every stored mission here, even ones that
	 * cannot start now.
	 */
	private Missions savedMissions;
	/**
	 * Missions picked in group mode; a mission is added only when couldStartMission accepts it
	 * together with the missions already picked.
	 */
	private Missions selectedMissions;
	/**
	 * Filled in setup with this building's permanent missions that could start on their own (null
	 * selection); group mode greys out the rest.
	 */
	private Missions availableMissions;
	/**
	 * Group selection mode; the stored value from AccountManager replaces the default in
	 * loadPrefs, and setup forces it back to false when group mode is not allowed.
	 */
	private boolean multimode;
	private Integer buildingId;
	private Building currentBuilding;
	private Integer habitatId;
	/**
	 * True when the building model's level equals the level of the habitat's building of the same
	 * classification; both group selection and speed-up-all require it.
	 */
	private boolean currentBuildingInHabitat;
	private TextActionItem multiChoiceItem;
	private TextActionItem speedUpAllItem;
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();

		setHeader(R.string.available_missions);
		
		// Bundle.getInt yields 0 when the key is absent, so the caller must pass
		// "currentBuilding".
		buildingId = getArguments().getInt("currentBuilding");
		multimode = false;
		selectedMissions = new Missions();
		availableMissions = new Missions();
		savedMissions = new Missions();
		
		habitatId = Session.current.selectedHabitatId;
		
		currentBuilding = Session.current.model.buildings.findById(buildingId);
		Building referenceBuilding = 
			Session.current.habitats.get(habitatId).buildings.findBuildingByOrder(BuildingUtils.getBuildingClassification(currentBuilding), Session.current.model);
		// Example: model building level 3 and habitat building of that classification at level 3
		// gives true; level 4 against 3 gives false.
		this.currentBuildingInHabitat = currentBuilding.level == referenceBuilding.level;	
		
		// loadPrefs must run before setup so the restored selection and mode are used when the
		// rows are built; it also overrides the multimode value set above.
		loadPrefs();
		setup();		
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		// setup removes and adds views, so it is posted to the UI thread in case refresh is called
		// from elsewhere.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		MissionsController.this.setup();
            }
        });
	}

	private void setup() {
		// Every call rebuilds the list from scratch, so view state lives only in the fields and
		// the session.
		removeAllViews();
    	Missions allMissions = Session.current.model.missions;
    	allMissions.sort();
    	
    	multiChoiceItem = new TextActionItem(getContext());
    	multiChoiceItem.setOnClickListener(new SwitchSelectionModeListener());
    	multiChoiceItem.setActionListener(new ExecuteMultiMissionsListener());
    	addView(multiChoiceItem);
    	
    	speedUpAllItem = new TextActionItem(getContext());
    	speedUpAllItem.setActionListener(new SpeedupMultiMissionsListener());
    	speedUpAllItem.setActionIcon(R.drawable.mission_multi_speedup);
    	speedUpAllItem.setLabel(getString(R.string.speedup_all_running_missions));
    	speedUpAllItem.enableAction();   	
    		
    	// Group mode needs the stored flag, this building being the habitat's one, and more than
    	// one mission factory; otherwise the field is reset so setItemState draws single-mode
    	// rows.
    	if (multimode && this.currentBuildingInHabitat && this.currentBuilding.missionFactoryIds.length > 1) {
    		setMultiSelectionMode();
    	}
    	else {
    		setSingleSelectionMode();
    		multimode = false;
    	}
    	
    	// First pass gathers the building's permanent missions so the ones that could start alone
    	// can be recorded in availableMissions.
    	Missions habitatMissions = new Missions();
    	
    	for (Mission mission : allMissions.filterByOccurence(Mission.Occurrence.PERMANENT)) {
			if (IdCollections.contains(this.currentBuilding.missionFactoryIds, mission.primaryKey)) {
    			habitatMissions.add(mission);
	    	}
    	}  		
    	
    	for (Mission mission: habitatMissions) {
    		if (HabitatUtils.couldStartMission(Session.current.selectedHabitat(), mission, null)) {
    			availableMissions.add(mission);
    		}
    	}

    	int availableMissionsInt = 0;
    	// Second pass builds one row per matching mission; each view id is the mission key, which
    	// ExecuteActionListener uses to find the row again.
    	for (final Mission mission : allMissions.filterByOccurence(Mission.Occurrence.PERMANENT)) {
    		if (IdCollections.contains(this.currentBuilding.missionFactoryIds, mission.primaryKey)) {
	    		MissionView missionView = new MissionView(getContext());
	    		missionView.setId(mission.primaryKey);
	    		missionView.setActionListener(new ExecuteActionListener(mission));
	    		
	    		// Restores the checkbox for missions kept in the selection across rebuilds.
	    		if (selectedMissions.contains(mission)) {
	    			ToggleView checkBox = (ToggleView) missionView.findViewById(R.id.confirmation);
	    			checkBox.setSelected(true);
	    		}
	    		
	    		missionView.setChangeListener(new MissionSelectionListener(mission));
	    		buildItem(mission, missionView);
	    		addView(missionView);
	    		availableMissionsInt++;
    		}
    	} 
    	
    	// availableMissionsInt counts rows, not startable missions; with one row or fewer, or a
    	// building not in the habitat, the group-mode toggle row is dropped.
    	if (availableMissionsInt <= 1 || currentBuildingInHabitat == false) {
    		removeItem(multiChoiceItem);
    	}
	}
	
	public void buildItem(final Mission mission, MissionView missionView) {
		String name = mission.getName(getContext());
		missionView.setIcon(mission.getIconId(getContext()));
		missionView.setTopText(name);
		// buildDuration is treated as seconds and scaled to milliseconds, e.g. 90 becomes 90000
		// before formatting.
		missionView.setBottomText(StringUtils.formatMillis(mission.buildDuration * 1000));
		
        setItemState(mission, missionView);
     
        missionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowMissionDetails(mission.primaryKey);
			}          	
        });
	}
	
	/**
	 * Picks one of four looks: building missing from the habitat (no time, no action), mission
	 * running, group mode, or single mode (startable or disabled).
	 */
	public void setItemState(Mission mission, MissionView missionView) {
        if (!Session.current.habitats.get(habitatId).buildings.containsKey(currentBuilding.primaryKey)) {
			missionView.removeBottomText();
			missionView.removeAction();
		}
		else if (Session.current.habitats.get(habitatId).runningMissions != null && 
				Session.current.habitats.get(habitatId).runningMissions.size() > 0 && 
				Session.current.habitats.get(habitatId).runningMissions.contains(mission)) {
	    	// Running missions show the remaining time, the completion date and a live counter
	    	// instead of a checkbox.
	    	missionView.showCheckBox(false);
	    	HabitatMission habitatMission = Session.current.habitats.get(habitatId).runningMissions.findById(mission.primaryKey);
	    	missionView.setFinishTime(habitatMission.complete);
	    	String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(habitatMission.complete, Session.current));
	    	missionView.setBottomText(durationString+" - "+DateTimeUtils.getDateCompleteString(getContext(), habitatMission.complete));
	    	missionView.startCounter(getActivity(), habitatMission.complete);
	    	
	    	// A duration factor of 0.5 marks a mission already sped up, so its action stays off;
	    	// in the normal state the action is enabled and ExecuteActionListener treats it as a
	    	// speed-up.
	    	if (habitatMission.durationFactor == 0.5) { 
	    	   	missionView.setState(DrawableStates.STATE_SPEEDEDUP);
	       	}
	       	else {
	       		missionView.setState(DrawableStates.STATE_NORMAL);
	       		missionView.enableAction();   
	       	}
	    }
		else if (this.multimode) {
			missionView.showCheckBox(true);
    		
    		// Unlike the single-mode check, this passes the current selection, so a mission may be
    		// selectable alone but not next to the missions already picked.
    		boolean couldStartMission = HabitatUtils.couldStartMission(Session.current.habitats.get(habitatId), mission, selectedMissions);
    		
    		if (availableMissions.contains(mission)) {
				if (couldStartMission) {
					if (selectedMissions.contains(mission)) {
						missionView.setState(DrawableStates.STATE_SELECTED);
					}
					else {
						missionView.setState(DrawableStates.STATE_UNSELECTED);
					}
				}
				else {
					missionView.setState(DrawableStates.STATE_NOT_SELECTABLE);
				}
			}
			else {
				missionView.setState(DrawableStates.STATE_NOT_SELECTABLE);
			}
			
		} else {
		   	missionView.showCheckBox(false);
		   	missionView.setState(DrawableStates.STATE_NOT_STARTED_YET);
    		
		   	if (HabitatUtils.couldStartMission(Session.current.habitats.get(habitatId), mission, null)) {
	    		missionView.enableAction();
	    	}
	    	else {
	    		missionView.disableAction();
	    	}
	    }
	}
	
	/**
	 * Shows the label for switching to group mode, drops the execute action and hides the
	 * speed-up-all row.
	 */
	public void setSingleSelectionMode() {
		multiChoiceItem.setLabel(getString(R.string.switch_to_group_selection));
		multiChoiceItem.removeAction();
		this.removeItem(speedUpAllItem);
	}
	
	public void setMultiSelectionMode() {
		multiChoiceItem.setLabel(getString(R.string.switch_to_single_selection));
		multiChoiceItem.addAction();
		multiChoiceItem.setActionIcon(R.drawable.mission_multi);

		// The group execute action is enabled only while at least one selected mission still
		// passes getExecutableMissions.
		if (getExecutableMissions().size() > 0) {
			multiChoiceItem.enableAction();
		}
		else {
			multiChoiceItem.disableAction();
		}
		
		if (Session.current.habitats.get(habitatId).runningMissions != null && 
    			Session.current.habitats.get(habitatId).runningMissions.size() > 0 &&
    			Session.current.habitats.get(habitatId).runningMissions.getUnspeededMissions() > 0 &&
    			this.currentBuildingInHabitat) {
    		// Inserted at position 1, directly below the toggle row that setup adds first, only
    		// when some running mission has not been sped up.
    		addItem(speedUpAllItem,1);
    	}	
    	else {
    		this.removeItem(speedUpAllItem);
    	}	
	}
	
	/**
	 * Returns a new set, never null; it is empty when nothing is selected, and each selected
	 * mission is checked against the whole selection.
	 */
	public Missions getExecutableMissions() {
		Missions executableMissions = new Missions();
		if (selectedMissions != null && selectedMissions.size() > 0) {
			for (Mission mission : selectedMissions) {
				if (HabitatUtils.couldStartMission(Session.current.habitats.get(habitatId), mission, selectedMissions)) {
					executableMissions.add(mission);
				}
			}
		}
		
		return executableMissions;
	}
	
	public void onExecuteMission(final Mission mission) {
		// The server call is handed to AsyncNetworkTask with the current activity rather than run
		// inline in the click handler.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException {
				Session.current.executeMission(habitatId, mission);
			}
		});		
	}
	
	public void onSpeedupMission(final Mission mission) {
		String title = getString(R.string.speedup_mission);
		String coins = getString(R.string.gold);
		
		String missionname = mission.getName(getContext());
		
		// The message shows the mission's speed-up cost and the player's current gold.
		String message = getString(R.string.mission_time_reduction_for_costs_you_have, missionname, mission.buildSpeedupCost, coins, Session.current.player.gold, coins);
	            
		new BkAlertDialog.Builder(getActivity())
				.setTitle(title)
	            .setMessage(message)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// Gold is checked again when OK is pressed. Example: 10 gold against a
	                	// cost of 15 opens showGoldDialog(10, 15) instead of sending the request.
	                	if (Session.current.player.gold < mission.buildSpeedupCost) {
	                		showGoldDialog(Session.current.player.gold, mission.buildSpeedupCost);
	                	} else {
	                		speedupMission(mission.primaryKey);
	                	}
	                	dialog.dismiss();
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss();
	                }
	            }).create().show();
	}
	
	public void speedupMission(final Integer missionId) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.speedupMission(habitatId, missionId);
			}
		});		 
	}
	
	public void onExecuteMissions(final Missions missions) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				// Sends the group as a key string, using the same encoding that savePrefs stores.
				Session.current.executeMissions(habitatId, missions.keysToUrlString());
			}
		});	
	}
	
	public void onSpeedupMissions() {
		HabitatMissions runningMissions = Session.current.habitats.get(habitatId).runningMissions;
		// The total is fixed once here and captured for the OK handler, so the gold check compares
		// against the amount shown in the message.
		final Integer totalCost = getTotalCost();
		
		String title = getString(R.string.speedup_mission);
		String coins = getString(R.string.gold);	
		
		String message = getString(R.string.mission_time_reduction_for_1_d_missions_costs_2_d_3_you_have_4_d_5, runningMissions.getUnspeededMissions(), totalCost, coins, Session.current.player.gold, coins); 
	  
		new BkAlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	if (Session.current.player.gold < totalCost) {
	                		showGoldDialog(Session.current.player.gold, totalCost);
	                	} else {
	                		speedupMissions();
	                	}
	                	dialog.dismiss();
	                }
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.dismiss();
	                }
	            }).create().show();
	}
	
	/**
	 * Sums buildSpeedupCost of running missions whose duration factor is exactly 1. Example: A
	 * (factor 1, cost 5), B (factor 0.5, cost 8) and C (factor 1, cost 3) give 8.
	 */
	public Integer getTotalCost() {
		HabitatMissions runningMissions = Session.current.habitats.get(habitatId).runningMissions;
    	Integer totalCost = 0;
    	for (HabitatMission runningMission : runningMissions) {
    		// Costs come from the model's mission definitions, matched by the running mission's
    		// key.
    		Mission mission = Session.current.model.missions.findById(runningMission.primaryKey);
    		if (runningMission.durationFactor == 1) {
    			totalCost = totalCost + mission.buildSpeedupCost;
    		}
    	}
    	return totalCost;
	}
	
	public void speedupMissions() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.speedupMissions(habitatId);
			}
		});		  
	}
	
	/**
	 * Accepting opens BillingController with empty arguments; cancelling only closes the dialog.
	 */
	public void showGoldDialog(Integer available, Integer neccessary) {
		String title = getString(R.string.not_enough_gold);
		String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more, neccessary, available);
		
		new BkAlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						switchToGoldView();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}
	
	public void switchToGoldView() {
		Bundle arguments = new Bundle();
		getParentController().openController(BillingController.class, arguments);
	}
	
	public void onShowMissionDetails(final Integer missionId) {
    	Bundle arguments = new Bundle();
    	arguments.putInt("missionId", missionId);
    	// MissionDetailsController receives the mission key under "missionId".
    	getParentController().openController(MissionDetailsController.class, arguments);
	}
	
	/**
	 * Listener for click on action listener. Only multiple execution is implemented.
	 */
	private class ExecuteMultiMissionsListener implements View.OnClickListener {

		ExecuteMultiMissionsListener() {

		}

		@Override
		public void onClick(View v) {
			// Recomputes the executable set at click time, so missions that became invalid since
			// selection are left out and an empty set sends nothing.
			Missions executedMissions = getExecutableMissions();
			if (executedMissions != null && executedMissions.size() > 0) {
				onExecuteMissions(executedMissions);
			}
		}
	}
	
	private class MissionSelectionListener implements View.OnClickListener {
		private final Mission mission;

		MissionSelectionListener(Mission mission) {
			this.mission = mission;
		}

		@Override
		public void onClick(View v) {             	
        	ToggleView view = (ToggleView)v;
          	if (view.isSelected() == false) {
          		if (HabitatUtils.couldStartMission(Session.current.habitats.get(habitatId), mission, selectedMissions)) {
            		selectedMissions.add(mission);
            		savedMissions.add(mission);
            		view.setSelected(true);
            	}
            	else {
            		if (selectedMissions.contains(mission)) {
            			selectedMissions.remove(mission);
    	            	savedMissions.remove(mission);	
            		}
            		view.setSelected(false);
            	}
          	}
          	else {
          		if (selectedMissions.contains(mission)) {
          			selectedMissions.remove(mission);
	            	savedMissions.remove(mission);	
          		}
	            view.setSelected(false);
          	}
          	
          	// Saves first, then rebuilds so every row's selectable state reflects the new
          	// selection.
          	savePrefs();
			setup();
		}
	}
	
	public class ExecuteActionListener implements View.OnClickListener {

		private final Mission mission;

		ExecuteActionListener(final Mission mission) {
			this.mission = mission;
		}

		@Override
		public void onClick(View v) {
			// Finds the row by the view id setup assigned (the mission key) and acts on its
			// current drawable state.
			final MissionView mView = (MissionView) findViewById(mission.primaryKey);
			final int state = mView.getState();
			
			// Not started means the click starts the mission; normal means running and not sped
			// up, so the click offers a speed-up; any other state ignores the click.
			if (state == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
				onExecuteMission(mission);
			}
			else if (state == DrawableStates.STATE_NORMAL.getValue()) {
				onSpeedupMission(mission);
			}
		}
	}
	
	public class SwitchSelectionModeListener implements View.OnClickListener {

		SwitchSelectionModeListener() {
			
		}
		
		@Override
		public void onClick(View v) {
			if (multimode == false) {
				multimode = true;
				setMultiSelectionMode();
			}
			else {
				multimode = false;
				setSingleSelectionMode();
			}
			
			// The new mode is stored before the rebuild; setup may still show single mode if group
			// mode is not allowed, while the stored flag stays as set here.
			new AccountManager(getContext()).setMissionSelectionMode(multimode);
			setup();
		}

	}
	
	public class SpeedupMultiMissionsListener implements View.OnClickListener {

		SpeedupMultiMissionsListener() {
			
		}
		
		@Override
		public void onClick(View v) {
			onSpeedupMissions();
		}

	}
	
	private void loadPrefs() {
		String worldKey = Worlds.current.selected.id.toString();
		String playerKey = String.valueOf(Session.current.player.id);
		String habitatKey = Session.current.selectedHabitatId.toString();	
		// Key is world, player and habitat ids joined by underscores, e.g. world 3, player 42 and
		// habitat 7 give "3_42_7"; savePrefs builds the same key.
		String worldAndPlayerKey = new StringBuilder(worldKey).append("_").append(playerKey).append("_").append(habitatKey).toString();
		String options = new AccountManager(getContext()).getHabitatMissions(worldAndPlayerKey);
		
		// An empty stored string restores nothing.
		if (!"".equals(options)) {
			List<Integer> savedMissionIds = new ArrayList<Integer>(StringUtils.idListFromString(options));
			for (Integer id : savedMissionIds) {
				Mission mission = Session.current.model.missions.findById(id);
				// Ids are checked in stored order against the missions restored so far, so an
				// earlier id can keep a later one out of the selection while both stay in
				// savedMissions.
				if (HabitatUtils.couldStartMission(Session.current.selectedHabitat(), mission, selectedMissions)) {
					selectedMissions.add(mission);
				}
				savedMissions.add(mission);
			}
		}
		
		multimode = new AccountManager(getContext()).isMissionSelectionMode();
	}
	
	private void savePrefs() {
		String worldKey = Worlds.current.selected.id.toString();
		String playerKey = String.valueOf(Session.current.player.id);
		String habitatKey = Session.current.selectedHabitatId.toString();	
		String worldAndPlayerKey = new StringBuilder(worldKey).append("_").append(playerKey).append("_").append(habitatKey).toString();
		// Writes savedMissions, not selectedMissions, so stored picks that cannot start now are
		// kept for later visits.
		new AccountManager(getContext()).setHabitatMissions(worldAndPlayerKey, savedMissions.keysToUrlString());
	}

}
