/*
 * Routes taps on mission building rows to selection changes, mode switches and mission sends. Each
 * event goes to UnitOnMissionEventListener first. When that returns false, this class handles the
 * select-all button and the selection-mode row. When it returns true, only checkbox taps on type 2
 * rows are handled further, through the MissionActionHandler. Each change is saved to preferences
 * or passed to the handler, and then the controller registered under the controller's canonical
 * class name is refreshed.
 */
package app.missions;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import network.NetworkRequest;
import sectionlist.SectionItem;

import java.util.Set;

public class MissionBuildingEventListener extends UnitOnMissionEventListener {


    /**
     * Implemented by HabitatMissionSection, which owns the set of selected mission keys that a
     * toggle edits.
     */
    public interface MissionActionHandler {
        void toggleMission(BkContext context, Mission mission);
    }

    private final MissionActionHandler callback;

    public MissionBuildingEventListener(ListViewController controller, MissionActionHandler handler) {
        super(controller);
        this.callback = handler;
    }

    private String getListenerName() {
        return controller.getClass().getCanonicalName();
    }

    private void updateMissionSelection(Habitat habitat, MissionList selection, boolean save) {
        // With save false the stored selection is set to null rather than to an empty list.
        MissionList missions = save ? selection : null;
        context.preferences.saveSelectedMissions(habitat,
                missions);
        Controller.refreshController(context, getListenerName());
    }

    private void onMissionToggled(Mission mission) {
        callback.toggleMission(context, mission);
        Controller.refreshController(context, getListenerName());
    }

    private void setSingleSelectionMode(boolean set) {
        // The stored flag is the inverse of the argument: passing true turns group mission mode
        // off.
        context.preferences.setGroupMissionMode(!set);
        Controller.refreshController(context, getListenerName());
    }

    @Override
    public boolean onSectionEvent(SectionEvent sectionEvent) {
        SectionItem sectionItem = sectionEvent.getItem();
        if (!super.onSectionEvent(sectionEvent)) {
            boolean result;
            switch (sectionItem.getType()) {
                case 6: {
                    MissionBuildingSection.AllMissionsSelection state = (MissionBuildingSection.AllMissionsSelection) sectionItem.getPayload();
                    // When everything was already selected, the button deselects by saving null;
                    // otherwise it saves every mission in the payload.
                    updateMissionSelection(state.habitat, state.missions, !state.selectAll);
                    result = true;
                    break;
                }
                case 5: {
                    PrimaryCell cell = (PrimaryCell) sectionEvent.getView();
                    MissionBuildingSection.SelectionState state = (MissionBuildingSection.SelectionState) sectionItem.getPayload();
                    // The right image button sends the selected missions; a tap elsewhere on the
                    // row flips group mode, based on the mode the row was drawn with.
                    if (cell.isRightImageButtonEvent(sectionEvent)) {
                        this.sendMissions(state.selectedMissions);
                    } else {
                        this.setSingleSelectionMode(state.groupMode);
                    }
                    result = true;
                    break;
                }
                default: {
                    String message = "Unexpected SubType" + sectionEvent.getItem().getType();
                    AppLogger.logSevere("MissionBuildingEventListener",
                            message, new IllegalStateException(message));
                    result = false;
                    break;
                }
            }
            return result;
        } else {
            // Events the base listener already handled count as consumed unless they come from a
            // type 2 row.
            if (sectionItem.getType() != 2) {
                return true;
            }
            PrimaryCell cell = (PrimaryCell) sectionEvent.getView();
            if (cell.isRightCheckBoxEvent(sectionEvent)) {
                MissionBuildingSection.MissionItemState model = (MissionBuildingSection.MissionItemState) sectionItem.getPayload();
                onMissionToggled(model.mission);
                return true;
            }
            return false;
        }
    }

    public void sendMissions(final Set missionKeys) {
        // An empty key set sends nothing. The habitat id is read when the request executes, not
        // when it is queued.
        if (!missionKeys.isEmpty()) {
            this.controller.runNetworkRequest(new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    context.session.executeMissions(context.session.getHabitat().getId(), missionKeys);
                }
            });
        }
    }
}
