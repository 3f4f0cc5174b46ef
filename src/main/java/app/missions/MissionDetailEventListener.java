/*
 * Handles taps on the mission detail rows built by MissionDetailSection. Type 2 rows carry a
 * Mission, and their right button starts it. Type 8 rows carry a MissionAndOrder, and their right
 * button starts, speeds up or cancels depending on the cell's current action state, through static
 * helpers on UnitOnMissionEventListener.
 */
package app.missions;

import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class MissionDetailEventListener extends BaseListener {

    public MissionDetailEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean onSectionEvent(SectionEvent event) {

        boolean result;
        SectionItem sectionItem = event.getItem();
        switch (sectionItem.getType()) {

            case 2: {
                PrimaryCell cell = (PrimaryCell) event.getView();
                if (cell.isRightImageButtonEvent(event)) {
                    Mission mission = (Mission) sectionItem.getPayload();
                    UnitOnMissionEventListener.startMission(this.controller, mission);
                    // Only this branch reports the event as consumed; every type 8 outcome returns
                    // false, even after acting.
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case 8: {

                PrimaryCell cell = (PrimaryCell) event.getView();
                UnitOnMissionSection.MissionAndOrder model = (UnitOnMissionSection.MissionAndOrder) event.getItem().getPayload();
                if (cell.isRightImageButtonEvent(event)) {
                    int buttonState = cell.getActionState();

                    // The action state is compared with DrawableStates values: not started yet
                    // starts the mission, normal asks to confirm a speed-up, sped up asks to
                    // confirm a cancel, and any other state does nothing.
                    if (buttonState == DrawableStates.STATE_NOT_STARTED_YET.getValue()) {
                        UnitOnMissionEventListener.startMission(this.controller, model.mission);
                        result = false;
                    } else if (buttonState == DrawableStates.STATE_NORMAL.getValue()) {
                        UnitOnMissionEventListener.confirmSpeedupMission(this.controller, model.mission);
                        result = false;
                    } else if (buttonState == DrawableStates.STATE_SPEEDEDUP.getValue()) {
                        UnitOnMissionEventListener.confirmCancelMission(this.controller, model.mission);
                        result = false;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;
            }
            default: {
                // Unexpected types are logged and left unconsumed.
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("MissionDetailEventListener",
                        message, new IllegalStateException(message));
                result = false;
                break;
            }
        }

        return result;
    }
}
