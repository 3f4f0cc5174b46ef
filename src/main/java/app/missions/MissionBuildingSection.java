/*
 * Holds the payload types and view binding for the mission building rows created by
 * HabitatMissionSection. Each row type has its own payload: type 5 a SelectionState, type 6 an
 * AllMissionsSelection and type 2 a MissionItemState, and bindView casts the payload according to
 * the row type. Types 1 and 3 are drawn without reading a payload. Type 2 rows without the custom
 * layout use the UnitOnMissionSection binding before the selection checkbox is added.
 */
package app.missions;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.MissionOrder;

import app.listeners.SectionCommandHandler;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import listview.SectionListView;
import sectionlist.SectionItem;

import java.util.Set;

public class MissionBuildingSection extends UnitOnMissionSection {

    public static class SelectionState {
        /**
         * Stored as passed in, with no copy made; HabitatMissionSection passes its own selected
         * key set.
         */
        public final Set selectedMissions;
        public final boolean groupMode;

        public SelectionState(Set selectedMissions, boolean groupMode) {
            this.selectedMissions = selectedMissions;
            this.groupMode = groupMode;
        }
    }

    public static class AllMissionsSelection {
        public final MissionList missions;
        public final Habitat habitat;
        /**
         * True when at least as many keys are selected as there are selectable rows; the button
         * then offers deselection.
         */
        public final boolean selectAll;

        public AllMissionsSelection(MissionList m, Habitat x, boolean selectAll) {
            this.missions = m;
            this.habitat = x;
            this.selectAll = selectAll;
        }
    }

    public static class MissionItemState extends MissionAndOrder {
        public final Set selectedKeys;
        public final boolean customLayout;
        public final boolean showTimer;
        public final boolean showSpeedUp;

        /**
         * s becomes customLayout, t becomes showTimer and isActive becomes showSpeedUp, which
         * decides whether the checkbox is drawn.
         */
        public MissionItemState(Mission mission, MissionOrder missionOrder, Set selectedMissionKeys, boolean s, boolean t, boolean isActive) {
            super(mission, missionOrder);
            this.selectedKeys = selectedMissionKeys;
            this.customLayout = s;
            this.showTimer = t;
            this.showSpeedUp = isActive;
        }
    }

    public MissionBuildingSection(HabitatMissionSection section, BkActivity activity, EventListener listener, SectionCommandHandler handler) {
        super(section, activity, listener, handler);
    }

    @Override
    public void bindView(View view, SectionItem sectionItem) {
        PrimaryCell cell;
        switch (sectionItem.getType()) {
            case 5: {
                cell = (PrimaryCell) view;
                SelectionState m = (SelectionState) sectionItem.getPayload();
                if (m.groupMode) {
                    // In group mode the send button stays disabled until at least one mission key
                    // is selected; in single mode no button is set.
                    boolean enabled = !m.selectedMissions.isEmpty();
                    cell.setPrimaryText(R.string.switch_to_single_selection);
                    cell.setRightImageButton(R.drawable.mission_multi, 0);
                    cell.setRightActionEnabled(enabled);
                } else {
                    cell.setPrimaryText(R.string.switch_to_group_selection);
                }
                break;
            }
            case 2: {
                cell = (PrimaryCell) view;
                MissionItemState state = (MissionItemState) sectionItem.getPayload();
                Mission mission = state.mission;

                if (state.customLayout) {
                    cell.setLeftIcon(mission.getIconId(this.activity));
                    cell.setPrimaryText(mission.getName(this.activity));
                } else {
                    // The base binding draws the row first; when timers are shown and the mission
                    // has no order, its right view is replaced, with a checkbox only for missions
                    // that canStart allowed.
                    super.bindView(view, sectionItem);
                    if (state.showTimer && state.order == null) {
                        cell.clearRightView();

                        if (state.showSpeedUp) {
                            cell.setRightCheckBox(state.selectedKeys, mission.primaryKey, true);
                        }
                    }
                }
                break;
            }
            case 1:
                cell = (PrimaryCell) view;
                cell.setPrimaryText(R.string.speedup_all_running_missions);
                cell.setRightImageButton(R.drawable.mission_multi_speedup, 0);
                cell.setRightActionEnabled(true);
                break;
            case 3:
                cell = (PrimaryCell) view;
                cell.setPrimaryText(R.string.cancel_all_missions);
                cell.setRightImageButton(R.drawable.cancel_multi_mission, 0);
                cell.setRightActionEnabled(true);
                break;
            case 6:
                ButtonCell buttonCell = (ButtonCell) view;
                AllMissionsSelection m = (AllMissionsSelection) sectionItem.getPayload();
                // The label follows selectAll: deselect when everything selectable is chosen,
                // select otherwise.
                buttonCell.setPrimaryText(m.selectAll ? R.string.deselect_all_missions : R.string.select_all_missions);
                buttonCell.setLeftIcon(R.drawable.mission_multi);
                break;
            default:
                // Unknown types are logged as a warning, and the view is left unbound.
                String message = "Unexpected SubType" + sectionItem.getType();
                AppLogger.logWarning("MissionBuildingSection",
                        message, new IllegalStateException(message));
                break;
        }
    }
}
