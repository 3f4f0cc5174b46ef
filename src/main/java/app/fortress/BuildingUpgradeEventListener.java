/*
 * Reacts to taps on the building queue rows. The "finish all" button shows a confirmation priced
 * by summing per-order speedup costs and, once confirmed, queues one network request that sends
 * every order id of the habitat in a single batch call. Per-order button taps and row selection
 * are passed on to BuildingBasicEventListener and BuildingDetailsController.
 */
package app.fortress;

import android.content.DialogInterface;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.ui.castle.building.BuildingDetailsController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.alliance2.AllianceHelpApi;
import app.building.BuildingBasicEventListener;
import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import network.NetworkRequest;
import sectionlist.SectionItem;

public class BuildingUpgradeEventListener extends BaseListener {
    public BuildingUpgradeEventListener(ListViewController controller) {
        super(controller);
    }

    private void confirmFinishAll(final BuildingUpgradeCellSection.FinishAllData finishAll) {
        final String currency = context.getCurrencyName();
        // The cost shown in the dialog is the same value later sent to the server, so both stay in
        // step.
        final int cost = totalRemainingTime(finishAll.habitat);

        String title = context.getString(R.string.complete_all_buildings);
        String message = context.getString(
                R.string.do_you_want_to_finish_all_active_building_upgrades_for_x1_d_x2_s_you_have_x3_d_x4_s, cost
                , currency, context.session.player.getGold(), currency);
        controller.showConfirmation(cost, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startFinishAll(cost, finishAll.habitatId, finishAll.habitat);
            }
        });
    }

    /**
     * Sums each entry's speedup cost from the session building list, doubling it for entries that
     * are not stalled; e.g. costs 10 (running) and 5 (stalled) give 20 + 5 = 25. An empty list
     * yields 0.
     */
    private int totalRemainingTime(BuildingOrderList orderList) {
        int cost = 0;
        for (BuildingQueueEntry entry : orderList) {
            int entryCost = entry.getSpeedupCost(context.session.gameModel.buildingList);
            if (!entry.isStalled()) {
                entryCost *= 2;
            }
            cost += entryCost;
        }

        return cost;
    }

    private void startFinishAll(final int cost, final int habitatId, final BuildingOrderList queue) {
        final NetworkRequest networkAction = new NetworkRequest() {

            @Override public void execute() throws NetworkException {
                AllianceHelpApi api = new AllianceHelpApi(context.session);
                // Order ids are copied in queue order when execute runs, not when the request is
                // created, so they reflect the list at that moment.
                String[] queuesId = new String[queue.size()];
                for (int i = 0, size = queue.size(); i < size; i++) {
                    BuildingQueueEntry entry = queue.get(i);
                    String value = entry.getId();
                    queuesId[i] = value;
                }
                api.batchBuildingUpgrade(cost, String.valueOf(habitatId), queuesId);
            }
        };
        controller.getNetwork().enqueue(networkAction, true);
    }

    @Override
    public boolean onSectionEvent(SectionEvent sectionEvent) {
        // handled stays false, so the method reports true only for the two type 1 actions that
        // return early; the finish-all tap and unmatched taps return false.
        final boolean handled = false;
        SectionItem item = sectionEvent.getItem();
        int itemType = sectionEvent.getItem().getType();
        switch (itemType) {
        case 0: {
            PrimaryCell primaryCell = (PrimaryCell) sectionEvent.getView();
            if (primaryCell.isRightImageButtonEvent(sectionEvent)) {
                //confirm finish all
                BuildingUpgradeCellSection.FinishAllData finishAll = (BuildingUpgradeCellSection.FinishAllData) item
                        .getPayload();
                confirmFinishAll(finishAll);
            }
        }
        break;

        case 1: {
            PrimaryCell primaryCell = (PrimaryCell) sectionEvent.getView();
            // The payload is cast before the tap is checked, so a type 1 row must always hold a
            // BuildingQueueEntry.
            BuildingQueueEntry entry = (BuildingQueueEntry) item.getPayload();
            if (primaryCell.isRightImageButtonEvent(sectionEvent)) {
                BuildingBasicEventListener.handleAction(controller, primaryCell, entry);
                return true;
            }
            // A button tap takes precedence over a select on the same event.
            if (primaryCell.isSelectEvent(sectionEvent)) {
                BuildingDetailsController.showDetails(controller, entry.getTypeId(), true);
                return true;
            }
        }
        break;

        default:
            // Unknown row types are only logged as a warning and reported unhandled.
            String message = "Unexpected SubType" + sectionEvent.getItem().getType();
            AppLogger.logWarning("BuildingUpgradeEventListener", message, new IllegalStateException(message));
            break;
        }

        return handled;
    }
}
