/*
 * Builds the list rows for a mission building screen from the current habitat's missions and the
 * player's saved selection. loadMissions must run first: it stores the building, the saved
 * selection, the group-mode flag and the sorted available missions, and createSections later
 * dereferences that building. createSections then emits a leading spacer, optional daily missions,
 * a selection-mode row, bulk-action rows, one type 2 row per permanent mission the building
 * produces, and a select-all button. toggleMission edits the key set and writes the selection list
 * to preferences.
 */
package app.missions;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.MissionOrderList;

import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import app.util.ArrayUtils;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HabitatMissionSection extends BaseSection implements MissionBuildingEventListener.MissionActionHandler {

    private Building buildingToUse;
    /**
     * Primary keys of the selected missions; this same set object is passed into the row payloads,
     * and it is what setRightCheckBox receives when rows are drawn.
     */
    private Set selectedMissionKeys = new HashSet(0);
    private MissionList allMissions = new MissionList();
    private MissionList selectedMissions = new MissionList();
    private boolean showTimers;
    private boolean switchToTimers;

    /**
     * Adds one type 2 row and reports whether it counts as selectable: true only when details are
     * shown and canStart allowed the mission given the keys already selected. The row carries the
     * order's end time when the habitat has an order for this mission with an end date.
     */
    private boolean addMissionItem(BkSession session, Habitat habitat, Mission mission, boolean showDetails,
                                   MissionList allMissions) {
        MissionOrder missionOrder = (MissionOrder) habitat.getMissionOrders().findById(mission.primaryKey);
        boolean activated = mission.canStart(session, habitat, allMissions,
                selectedMissionKeys);
        MissionBuildingSection.MissionItemState state = new MissionBuildingSection.MissionItemState(mission,
                missionOrder, selectedMissionKeys, switchToTimers, showDetails, activated);
        SectionItem.SectionItemBuilder builder = newObjectItem(2, state);

        if (missionOrder != null && missionOrder.getEndDate() != null)
            builder.withTime(missionOrder.getEndDate().getTime());

        items.add(builder.build());
        if (showDetails && activated) {
            return true;
        } else {
            return false;
        }
    }

    private void addMissionSections(BkContext context, Habitat habitat) {
        int availableSelectableMissionCount = 0;
        // add daily missions
        if (context.getResources().getBoolean(R.bool.has_daily_missions)) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.daily_missions_section_title)));
            MissionList dailyMissions = this.allMissions.filterByOccurrence(Mission.Occurrence.DAILY).filterForPlayer(
                    context.session.player);

            for (Mission mission : dailyMissions) {
                boolean selectable = addMissionItem(context.session, habitat, mission, this.showTimers, this.allMissions);
                if (selectable) {
                    availableSelectableMissionCount++;
                }
            }
        }

        boolean showTimers = this.showTimers;
        // permanent missions
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.available_missions)));
        // Multiple selection needs the habitat to own the building being viewed and more than one
        // permanent mission; otherwise the local showTimers copy is forced to false, which hides
        // the checkboxes on permanent rows and the select-all button.
        boolean multiselectionAllowed = habitat.getBuildings().hasBuilding(buildingToUse.primaryKey);
        MissionList missions = this.allMissions.filterByOccurrence(Mission.Occurrence.PERMANENT);
        if (multiselectionAllowed && missions.size() > 1) {
            // add sendMultipleMissionsItems
            MissionBuildingSection.SelectionState state = new MissionBuildingSection.SelectionState(selectedMissionKeys, showTimers);
            items.add(newObjectItem(5, state).build());

            // add mission timer items
            MissionOrderList missionOrderList = habitat.getMissionOrders();
            // At most one bulk row is added: the type 1 row when countRunning reports two or more,
            // else the type 3 row when countActive reports two or more; with fewer than two of
            // each, neither appears.
            int activeMissionsCount = missionOrderList.countRunning();
            int finishedMissionsCount = missionOrderList.countActive();

            if (activeMissionsCount >= 2) {
                items.add(newObjectItem(1, null)
                        .withSelectable(false).build());
            } else if (finishedMissionsCount >= 2) {
                items.add(newObjectItem(3,
                        Pair.create(habitat.getId(), missionOrderList)).withSelectable(false).build());
            }
        } else {
            showTimers = false;
        }

        Collections.sort(missions, MissionList.SORT_COMPARATOR);

        //addMissionItem
        for (Mission mission : missions) {
            // Only permanent missions listed in the building's missionFactories get a row, and
            // each selectable one raises the count used for select-all.
            if (ArrayUtils.contains(buildingToUse.missionFactories, mission.primaryKey)
                    && addMissionItem(context.session, habitat, mission, showTimers, this.allMissions)) {
                availableSelectableMissionCount++;
            }
        }

        // add selection all items
        if (multiselectionAllowed && showTimers) {
            items.add(SectionItem.SectionItems.spacer());
            // Compares sizes only: with 3 selectable rows and 3 selected keys selectAll is true,
            // and it is also true with 0 and 0.
            boolean selectAll = selectedMissionKeys.size() >= availableSelectableMissionCount;
            MissionBuildingSection.AllMissionsSelection state = new MissionBuildingSection.AllMissionsSelection(this.allMissions, habitat, selectAll);
            items.add(newObjectItem(6, state).build());
        }
    }

    @Override
    public SectionCellFactory getViewType(int sectionId) {
        // Maps row types to cell factories; type 6 is the select-all button, and any type not
        // listed gets null.
        switch (sectionId) {
            case 1:
            case 2:
            case 3:
            case 5:
                return SectionCellFactory.spacerFactory;
            case 6:
                return SectionCellFactory.buttonFactory;
            default:
                return null;
        }
    }

    @Override
    public void toggleMission(BkContext context, Mission mission) {
        Habitat habitat = context.session.getHabitat();
        MissionList allMissions = context.session.gameModel.missionList;

        boolean checked = selectedMissionKeys.contains(mission.primaryKey);
        if (checked && mission.canStart(context.session, habitat, allMissions, selectedMissionKeys)) {
            selectedMissionKeys.add(mission.primaryKey);
            selectedMissions.add(mission);
        } else {
            if (!checked) {
                selectedMissionKeys.remove(mission.primaryKey);
                selectedMissions.remove(mission);
            }
        }
        // The selection list is written to preferences for the session's current habitat after
        // every toggle, whichever branch ran.
        context.preferences.saveSelectedMissions(habitat, selectedMissions);
    }

    public void createSections(BkContext context) {
        this.items = new ArrayList<>();
        Habitat habitat = context.session.getHabitat();

        items.add(SectionItem.SectionItems.spacer());

        // Without mission factories only the leading spacer remains in the list.
        if (buildingToUse.hasMissionFactories()) {
            addMissionSections(context, habitat);
        }
    }

    public void loadMissions(Building building, BkContext context) {
        this.buildingToUse = building;
        Habitat habitat = context.session.getHabitat();
        this.selectedMissions = context.preferences.loadSelectedMissions(habitat, context.session.gameModel.missionList);
        this.showTimers = context.preferences.isGroupMissionMode();
        MissionList availableMissions = context.session.getHabitat().getAvailableMissions(context.session, buildingToUse);

        Collections.sort(availableMissions, MissionList.SORT_COMPARATOR);
        this.allMissions = availableMissions;
        MissionList availableAndSelectedMissions = new MissionList(this.selectedMissions);
        // Intersects a copy, so selectedMissions keeps saved missions that are no longer
        // available, while the key set is built only from those still available; saved {A, B} with
        // available {B, C} gives keys derived from {B}.
        availableAndSelectedMissions.retainAll(this.allMissions);

        selectedMissionKeys = habitat.getMissionSelection(context.session, availableAndSelectedMissions).getKeys();
    }

    /**
     * Stored as switchToTimers and passed to every row as customLayout, which makes
     * MissionBuildingSection draw only the icon and name.
     */
    public void setGroupSelection(boolean groupSelection) {
        this.switchToTimers = groupSelection;
    }
}
