/*
 * Handles taps on the unit order list built by UnitOrderSectionBuilder and drawn by
 * RecruitmentOrderSection. The button on the type 0 row asks to finish every order at once. The
 * button on a type 1 row either speeds up or finishes one order, chosen by the action state the
 * section set on the cell, and a tap elsewhere on that row opens the unit's detail screen. Each
 * paid action shows a gold confirmation dialog and sends its network request only after the player
 * confirms; costs are computed when the dialog opens.
 */
package app.recruit;

import android.content.DialogInterface;
import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.habitat.UnitOrderList;
import com.dorrefen.bk.ui.castle.unit.UnitDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.engine.net.NetworkException;

import app.alliance2.AllianceHelpApi;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.listeners.BaseListener;
import network.NetworkRequest;
import sectionlist.SectionItem;

public class RecruitmentOrderEventListener extends BaseListener {

    public RecruitmentOrderEventListener(ListViewController controller) {
        super(controller);
    }

    private void confirmFinishAll(final int slotCount, final UnitOrderList orders) {
        final String currencyName = context.getCurrencyName();
        // The total comes from the order list itself, using the game's unit list for the per-unit
        // costs.
        final int finishAllCosts = orders.getTotalSpeedupCost(context.session.gameModel.unitList);
        String title = context.getString(R.string.complete_all_recruitments);
        // Placeholder order: total, currency name, the player's gold, currency name.
        String message = context.getString(R.string.do_you_want_to_finish_all_active_recruitments_for_x1_d_x2_s_you_have_x3_d_x4_s, finishAllCosts, currencyName, context.session.player.getGold(), currencyName);
        controller.showGoldDialog(finishAllCosts, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request is queued; the cost, slot count and list
                // captured when it opened are what get sent.
                dialog.dismiss();

                finishRecruitments(finishAllCosts, slotCount, orders);
            }
        });
    }

    private int calculateSpeedupCost(UnitOrder unitOrder, GameUnit unit) {
        // Price for one order: 12 units at a buildSpeedupCost of 3 cost 36 gold; speed-up and
        // instant finish both use this price.
        return unitOrder.getQuantity() * unit.buildSpeedupCost;
    }

    private void finishRecruitments(final int cost, final int count, final UnitOrderList orders) {
        NetworkRequest request = new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                AllianceHelpApi api = new AllianceHelpApi(context.session);
                // Collects every order id, in list order, into one batch call together with the
                // total cost and the slot count as a string.
                String[] ids = new String [orders.size()];
                for (int i = 0, size = orders.size(); i < size; i++) {
                    UnitOrder unitOrder = (UnitOrder) orders.get(i);
                    ids[i] = unitOrder.getId();
                }
                api.batchUnitOrder(cost, String.valueOf(count), ids);
            }
        };
        controller.getRequestRunner().run(request, true);
    }

    private void confirmFinishInstantly(final UnitOrder unitOrder) {
        GameUnit unit = unitOrder.getUnit(context.session.gameModel.unitList);
        // An order whose unit is not in the game's unit list gets no dialog.
        if (unit != null) {
            //Confirm the instant finish action.
            String title = context.getString(R.string.finish_recruiting);
            String currencyName = context.getString(R.string.gold);
            final int speedupCost = calculateSpeedupCost(unitOrder, unit);
            String unitName = unit.getName(context);
            // Placeholders: quantity, unit name, cost, currency name, the player's gold, currency
            // name.
            String message = context.getString(R.string.finishing_recruiting_xd_x_xs_instantly_costs_xd_xs_you_have_xd_xs, unitOrder.getQuantity(), unitName, speedupCost, currencyName, context.session.player.getGold(), currencyName);
            controller.showGoldRequestDialog(speedupCost, title, message, new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    context.session.finishBuildUnit(unitOrder.getId(), speedupCost);
                }
            });
        }
    }

    private void confirmSpeedupRecruiting(final UnitOrder unitOrder) {
        GameUnit unit = unitOrder.getUnit(context.session.gameModel.unitList);
        // Same flow as confirmFinishInstantly; only the server call differs, speedupBuildUnit
        // instead of finishBuildUnit.
        if (unit != null) {
            String title = context.getString(R.string.speedup_recruiting);
            String currencyName = context.getString(R.string.gold);
            final int speedupCost = calculateSpeedupCost(unitOrder, unit);
            String unitName = unit.getName(context);
            String message = context.getString(R.string.reducing_recruition_time_for_xd_x_xs_costs_xd_xs_you_have_xd_xs, unitOrder.getQuantity(), unitName, speedupCost, currencyName, context.session.player.getGold(), currencyName);
            controller.showGoldRequestDialog(speedupCost, title, message, new NetworkRequest() {
                @Override
                public void execute() throws NetworkException {
                    context.session.speedupBuildUnit(unitOrder.getId(), speedupCost);
                }
            });
        }
    }

    @Override
    public boolean onSectionEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        switch (item.getType()) {
            case 0: {
                final PrimaryCell view = (PrimaryCell) event.getView();
                if (view.isRightImageButtonEvent(event)) {
                    Pair<Integer, UnitOrderList> all = (Pair<Integer, UnitOrderList>) item.getPayload();
                    confirmFinishAll(all.first, all.second);
                }
                // Returns false even when the finish-all dialog was shown.
                return false;
            }
            case 1: {
                PrimaryCell view = (PrimaryCell) event.getView();
                if (view.isRightImageButtonEvent(event)) {
                    final UnitOrder unitOrder = (UnitOrder) item.getPayload();
                    int actionState = view.getActionState();
                    // These states must match what RecruitmentOrderSection.updateOrderButtons
                    // sets: STATE_NORMAL goes with the speed-up icon and STATE_SPEEDEDUP with the
                    // finish icon; any other state does nothing.
                    if (actionState == DrawableStates.STATE_NORMAL.getState()) {
                        confirmSpeedupRecruiting(unitOrder);
                    } else if (actionState == DrawableStates.STATE_SPEEDEDUP.getState()) {
                        confirmFinishInstantly(unitOrder);
                    }
                } else {
                    UnitOrder unitOrder = (UnitOrder) item.getPayload();
                    // A tap outside the button opens the unit's detail by its primary key, if the
                    // unit is known.
                    HabitatEntity entity = unitOrder.getUnit(context.session.gameModel.unitList);
                    if (entity != null) {
                        UnitDetailController.openUnitDetail(controller, entity.primaryKey);
                    }
                }
                // Row 1 events count as handled whether or not anything opened.
                return true;
            }
            default: {
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("RecruitmentOrderEventListener", message, new IllegalStateException(message));
                return false;
            }
        }
    }
}
