/*
 * Binds the rows built by BuildingQueueSection onto PrimaryCell views: type 0 becomes the "finish
 * all" row and type 1 a row for one queued building order, looked up in the session's building
 * list for icon, name and level. The binder keeps the queue section so each order row can pass the
 * whole queue on to BuildingBasicInformationSection.updateSpeedUpAction. Failures such as a
 * missing session model or a payload of the wrong class are logged through AppLogger and leave the
 * cell as it was instead of throwing.
 */
package app.fortress;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;

import app.building.BuildingBasicInformationSection;
import app.listeners.SectionCommandHandler;
import app.modifier.Building;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.SectionBinder;
import sectionlist.SectionItem;

public class BuildingUpgradeCellSection extends SectionBinder {
    private final BuildingQueueSection queueSection;

    public BuildingUpgradeCellSection(BuildingQueueSection section, BkActivity activity, EventListener listener,
                                      SectionCommandHandler commandHandler) {
        super(section, activity, listener, commandHandler);
        this.queueSection = section;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
        case 0:
            // finish all
            PrimaryCell primaryCell = (PrimaryCell) view;
            FinishAllData finishAll = (FinishAllData) item.getPayload();
            primaryCell.setPrimaryText(context.getText(R.string.complete_all_buildings));

            // sessionId carries the drawable resource BuildingQueueSection passed in
            // (R.drawable.build), so that resource is shown as the left icon here.
            primaryCell.setLeftIcon(finishAll.sessionId);
            primaryCell.setRightImageButton(R.drawable.build_finish, 0);
            break;

        case 1:
            primaryCell = (PrimaryCell) view;
            Object payload = item.getPayload();
            if (payload instanceof BuildingQueueEntry) {
                // Each missing link from context down to the building list is logged with a
                // NullPointerException built for the log and ends binding early, leaving the
                // cell's earlier content in place.
                if (context == null) {
                    AppLogger.logError(BuildingUpgradeCellSection.class.getName(), "context is null",
                            new NullPointerException("context is null"));
                    return;
                }
                if (context.session == null) {
                    AppLogger.logError(BuildingUpgradeCellSection.class.getName(), "context.session is null",
                            new NullPointerException("context.session is null"));
                    return;
                }
                if (context.session.gameModel == null) {
                    AppLogger.logError(BuildingUpgradeCellSection.class.getName(), "context.session.model is null",
                            new NullPointerException("context.session.model is null"));
                    return;
                }
                if (context.session.gameModel.buildingList == null) {
                    AppLogger.logError(BuildingUpgradeCellSection.class.getName(),
                            "context.session.model.buildings is null",
                            new NullPointerException("context.session.model.buildings is null"));
                    return;
                }

                BuildingQueueEntry queueEntry = (BuildingQueueEntry) payload;
                Building info = (Building) context.session.gameModel.buildingList.getById(queueEntry.getTypeId());
                // An order whose type id has no building entry is left unbound, without any log.
                if (info != null) {
                    BuildingOrderList entryList = queueSection.getQueue();
                    primaryCell.setLeftIcon(info.getIconResId(context));

                    primaryCell.setTag(info.primaryKey);
                    primaryCell.setPrimaryText(info.getDisplayName(context));
                    // Clears the right button before updateSpeedUpAction is given the cell, this
                    // order and the queue.
                    primaryCell.setRightImageButton(0, 0);
                    // While item.isStale(0) is false the second line shows the target level and
                    // the formatted completion date; otherwise it shows the finish label.
                    if (!item.isStale(0)) {
                        BkDeviceDate completeDate = queueEntry.getCompleteDate();
                        primaryCell.setSecondaryText(context.getString(R.string.level_xd_done_in_xs, info.level,
                                completeDate.format()));
                    }
                    else {
                        primaryCell.setSecondaryText(R.string.finish);
                    }

                    BuildingBasicInformationSection.updateSpeedUpAction(primaryCell, queueEntry, entryList);
                }
            }
            else {
                String message = AppLogger.getClassName(payload) + " cannot be cast to " + BuildingQueueEntry.class
                        .getName();
                ClassCastException e = new ClassCastException(message);
                AppLogger.logError(BuildingUpgradeCellSection.class.getName(), message, e);
            }
            break;

        default:
            // Any other row type is only logged as a warning; the view is left untouched.
            String message = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("BuildingUpgradeSection", message, new IllegalStateException(message));
            break;
        }
    }

    /**
     * Payload of the "finish all" row: the queue to finish (in the field named habitat), the
     * habitat id sent with the batch request, and the left-icon resource stored in sessionId.
     */
    public static class FinishAllData {
        public final BuildingOrderList habitat;
        public final int habitatId;
        public final int sessionId;

        public FinishAllData(BuildingOrderList habitat, int habitatId, int sessionId) {
            super();
            this.habitat = habitat;
            this.habitatId = habitatId;
            this.sessionId = sessionId;
        }
    }
}
