/*
 * Lists the daily missions available to the current player for the selected habitat, and lets the
 * user start them or speed them up. onViewCreated reads the habitat and the building passed in the
 * "currentBuilding" argument, then setup rebuilds one MissionView per mission. setItemState sets
 * each view's state and whether its action button works. A tap on the action goes through
 * ExecuteActionListener, which reads the view's state to choose between starting the mission over
 * the network and offering a gold speedup. A tap on the row opens the mission details, and refresh
 * runs setup again on the UI thread.
 */
package com.dorrefen.bk.controller.listcontrollers;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.BillingController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.HabitatMission;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Missions;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.util.HabitatUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.items.MissionView;

public class DailyMissionsController extends ItemListController {

    /**
     * Id of the habitat whose buildings and running missions decide each item's state; it is set
     * once when the view is created.
     */
    private Integer habitatId;
    /**
     * Building that must stand in the habitat before any mission can be started or sped up.
     */
    private Building currentBuilding;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        this.setHeader(R.string.dailymissionssectiontitle);

        // The building id comes from the arguments of the opening controller. habitatId and
        // currentBuilding must be set before setup, since setItemState reads both.
        int buildingId = getArguments().getInt("currentBuilding");
        habitatId = Session.current.selectedHabitatId;
        currentBuilding = Session.current.model.buildings.findById(buildingId);
        setup();
    }

    @Override
    public void refresh() {
        super.refresh();
        // setup removes and adds views, which Android allows only on the UI thread, so the rebuild
        // is posted there instead of being called directly.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setup();
            }
        });
    }

    private void setup() {
        // Clearing first also stops item timers, so repeated refreshes do not stack duplicate
        // items.
        removeAllViews();
        Missions missions = Session.current.model.missions;
        // Sorting the shared missions model first fixes the order in which the filtered items are
        // added.
        missions.sort();
        for (final Mission mission : missions.filterByOccurence(Mission.Occurrence.DAILY).filterByPlayer(Session.current.player)) {
            MissionView missionView = new MissionView(getContext());
            // The view id equals the mission key, so ExecuteActionListener can find this view
            // again with findViewById.
            missionView.setId(mission.primaryKey);
            missionView.setActionListener(new ExecuteActionListener(mission));
            String name = mission.getName(getContext());
            missionView.setIcon(mission.getIconId(getContext()));
            missionView.setTopText(name);
            // buildDuration is in seconds and formatMillis takes milliseconds, so 90 seconds
            // becomes 90000 ms before formatting. For running missions, setItemState replaces this
            // text.
            missionView.setBottomText(StringUtils.formatMillis(mission.buildDuration * 1000));
            setItemState(mission, missionView);
            missionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onShowMissionDetails(mission.primaryKey);
                }
            });

            this.addView(missionView);
        }
    }

    /**
     * Chooses one of three states. Without the building there is no action and no duration text. A
     * running mission shows a countdown and offers a speedup unless it is already halved. A
     * mission that is not running can be started only if HabitatUtils allows it for this habitat.
     */
    public void setItemState(Mission mission, MissionView missionView) {
        // without the needed building the mission can neither be started nor sped up
        if (!Session.current.habitats.get(this.habitatId).buildings.containsKey(this.currentBuilding.primaryKey)) {
            missionView.removeBottomText();
            missionView.removeAction();
        } else if (Session.current.habitats.get(this.habitatId).runningMissions != null
                && Session.current.habitats.get(this.habitatId).runningMissions.size() > 0
                && Session.current.habitats.get(this.habitatId).runningMissions.contains(mission)) {
            missionView.showCheckBox(false);
            // contains returned true in the condition above, so a running entry with this mission
            // key is expected here.
            HabitatMission hm = Session.current.habitats.get(this.habitatId).runningMissions.findById(mission.primaryKey);
            missionView.setFinishTime(hm.complete);

            // The bottom text joins the remaining time, measured against the session clock, and
            // the completion time with " - ". The counter started below keeps the view in step
            // until hm.complete.
            String durationString = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(hm.complete, Session.current));
            String completString = DateTimeUtils.getDateCompleteString(getContext(), hm.complete);
            missionView.setBottomText(durationString + " - " + completString);
            missionView.startCounter(this.getActivity(), hm.complete);

            // A duration factor of exactly 0.5 marks a mission that is already sped up. It gets
            // the speeded-up state and its action is not enabled here, so it cannot be sped up a
            // second time.
            if (hm.durationFactor.floatValue() == 0.5) {
                missionView.setState(DrawableStates.STATE_SPEEDEDUP);
            } else {
                missionView.setState(DrawableStates.STATE_NORMAL);
                missionView.enableAction();
            }
        } else {
            missionView.showCheckBox(false);
            missionView.setState(DrawableStates.STATE_NOT_STARTED_YET);
            if (HabitatUtils.couldStartMission(Session.current.habitats.get(this.habitatId), mission, null)) {
                missionView.enableAction();
            } else {
                missionView.disableAction();
            }
        }
    }

    /**
     * Routes the action tap by the view's current state. Not started runs onExecuteMission, normal
     * runs onSpeedupMission, and any other state, such as speeded up, does nothing.
     */
    public class ExecuteActionListener implements View.OnClickListener {
        private final Mission mission;

        ExecuteActionListener(Mission mission) {
            this.mission = mission;
        }

        @Override
        public void onClick(View v) {
            // The view is looked up again instead of being held, because setup recreates every
            // view on each refresh.
            MissionView mItem = (MissionView) findViewById(mission.primaryKey);
            int currentState = mItem.getState();
            if (currentState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
                onExecuteMission(mission);
            } else if (currentState == DrawableStates.STATE_NORMAL.getValue()) {
                onSpeedupMission(mission);
            }
        }
    }

    /**
     * Sends the start request for the captured habitat in the background through AsyncNetworkTask;
     * the list is not changed here.
     */
    public void onExecuteMission(final Mission mission) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException {
                Session.current.executeMission(habitatId, mission);
            }
        });
    }

    /**
     * Shows a confirm dialog naming the mission, its speedup cost and the player's gold. The gold
     * check happens only when OK is pressed.
     */
    public void onSpeedupMission(final Mission mission) {
        String title = getString(R.string.speedup_mission);
        String message;
        String coins = getString(R.string.gold);
        String missionname = mission.getName(getContext());

        message = this.getString(R.string.mission_time_reduction_for_costs_you_have, missionname, mission.buildSpeedupCost, coins, Session.current.player.gold, coins);

        new BkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With 10 gold and a cost of 15, the gold dialog opens instead of the request.
                // With 15 or more gold, the speedup is sent.
                if (Session.current.player.gold < mission.buildSpeedupCost) {
                    showGoldDialog(Session.current.player.gold, mission.buildSpeedupCost);
                } else {
                    speedupMission(mission.primaryKey);
                }
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Sends the speedup request for the mission key in the background, against the habitat
     * captured on creation.
     */
    public void speedupMission(final Integer missionId) {
        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {

            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.speedupMission(habitatId, missionId);
            }
        });
    }

    /**
     * Offers to open the billing screen when the player has less gold than a speedup costs. The
     * needed amount is formatted into the message before the available amount.
     */
    public void showGoldDialog(Integer available, Integer neccessary) {

        String title = getString(R.string.not_enough_gold);
        String message = getString(R.string.you_need_but_have_only_ndo_you_want_to_buy_more, neccessary, available);

        new BkAlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // show buy gold view
                switchToGoldView();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public void switchToGoldView() {
        Bundle args = new Bundle();
        getParentController().openController(BillingController.class, args);
    }

    /**
     * Opens the details screen through the parent controller, passing the mission key as
     * "missionId".
     */
    public void onShowMissionDetails(Integer missionId) {
        Bundle args = new Bundle();
        args.putInt("missionId", missionId);
        getParentController().openController(MissionDetailsController.class, args);
    }

}
