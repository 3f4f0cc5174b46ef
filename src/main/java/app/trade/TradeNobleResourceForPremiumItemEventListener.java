/*
 * Handles the gold-for-metal exchange screen. The slider sets the selected amount in whole units,
 * the capacity button fills it to the maximum, and the footer button opens a confirmation dialog.
 * Confirming dismisses the dialog and runs a network request through the controller that buys the
 * confirmed number of units and then resets the selection to zero. The listener and the section
 * share one model, so every change goes into the model first and the affected views are then told
 * to redraw. Rows are told apart first by item class (cell or slider) and then by sub type.
 */
package app.trade;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.ui.castle.trade.TradeNobleResourceForPremiumItemController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import android.content.DialogInterface;

import app.listeners.BaseListener;
import app.modifier.Trade;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

import com.dorrefen.bk.model.BkSession;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

public class TradeNobleResourceForPremiumItemEventListener extends BaseListener {

    /**
     * Kept with its concrete type so the dialog and the network request can reach its helpers; the
     * base class receives it as well.
     */
    private final TradeNobleResourceForPremiumItemController controller;

    private final TradeNobleResourceForPremiumItemModel model;

    public TradeNobleResourceForPremiumItemEventListener(TradeNobleResourceForPremiumItemController controller, TradeNobleResourceForPremiumItemModel model) {
        super(controller);
        this.controller = controller;
        this.model = model;
    }

    /**
     * Picks the dialog text by the wanted resource's primary key and shows either a "nothing
     * selected" alert or the confirmation.
     */
    private void showConfirmDialog() {

        final Trade wantedResource = this.model.getWantedResource();
        int resourceMessageRessourceId;
        // 5 is copper, 6 is silver
        if (5 == wantedResource.primaryKey) {
            resourceMessageRessourceId = R.string.do_yo_like_to_trade_x1_d_gold_coins_for_x2_d_copper_you_have_x3_d_gold_coins;
        } else if (6 == wantedResource.primaryKey) {
            resourceMessageRessourceId = R.string.do_you_like_to_trade_x1_d_gold_coins_for_x2_d_silver_you_have_x3_d_gold_coins;
        } else {
            // Any other resource throws here, before the zero-amount check, so even an empty
            // selection fails for it.
            throw new RuntimeException("Invalid wantedResource. Neither copper nor silver");
        }
        int selectedAmount = this.model.getSelectedAmount();
        // Units to buy, rounded up. For example, 250 selected with a unit amount of 100 gives 3.
        int buyAmount = TradeNobleResourceForPremiumItemModel.ceilDivide(selectedAmount, this.model.getUnitAmount());
        if (selectedAmount == 0) {
            controller.showAlertDialog(controller.getString(R.string.insuffient_capacity), controller.getString(R.string.alert_message_no_resources_selected));
        } else {
            AlertDialogs.AlertDialogBuilder dialogBuilder = new AlertDialogs.AlertDialogBuilder()
                    .setTitle(R.string.exchange_gold_for_goods)
                    .setFormattedMessage(resourceMessageRessourceId, buyAmount, selectedAmount, controller.getBkContext().session.player.getGold())
                    .setPositiveButton(R.string.ok, new ExchangeConfirmListener(this, wantedResource, buyAmount))
                    .setNegativeButton(R.string.cancel);
            dialogBuilder.create(controller.getBkActivity()).show();
        }
    }

    private void resetSelectedAmount() {
        this.model.setSelectedAmount(0);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {

        // Cell rows (footer button and capacity) are handled here, and slider rows below.
        if (event.getItem().hasItemClass(SectionCellView.class)) {
            SectionCellView cell = (SectionCellView) event.getView();
            switch (event.getItem().getType()) {
                case TradeNobleResourceForPremiumItemSection.FOOTER_BUTTON:
                    showConfirmDialog();
                    return true;

                case TradeNobleResourceForPremiumItemSection.CAPACITY:
                    if (cell.isRightImageButtonEvent(event)) {
                        // The model clamps the value. Both cells and the slider are redrawn,
                        // because the slider position is derived from the selected amount.
                        model.setSelectedAmount(model.getMaxAmount());
                        controller.notifySectionChanged(SectionCellView.class, -1);
                        controller.notifySectionChanged(BkSlider.class, -1);
                    }
                    // Counts as handled even when the tap was not on the right image button.
                    return true;

                default:
                    String error = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("TradeNobleResourceForPremiumItemEventListener", error, new IllegalStateException(error));
            }
        } else if (event.getItem().hasItemClass(BkSlider.class)) {
            switch (event.getItem().getType()) {
                case TradeNobleResourceForPremiumItemSection.POSITION:
                    final binding.SliderChange bkSlider = event.getSlider();
                    // Progress counts units. Progress 3 with a unit amount of 100 gives 300, which
                    // setSelectedAmount then clamps to the maximum.
                    final int selectedAmount = bkSlider.getProgress() * model.getUnitAmount();
                    model.setSelectedAmount(selectedAmount);
                    // Only the cells are redrawn. The slider already shows the position the user
                    // chose.
                    controller.notifySectionChanged(SectionCellView.class, -1);
                    // Returns false, so the slider event is not reported as consumed.
                    return false;

                default:
                    String error = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("TradeNobleResourceForPremiumItemEventListener", error, new IllegalStateException(error));
            }
        }
        return false;
    }

    /**
     * Captures the resource and unit count at the time the dialog was built, so later slider moves
     * do not change the confirmed purchase.
     */
    private static class ExchangeConfirmListener implements DialogInterface.OnClickListener {

        private final TradeNobleResourceForPremiumItemEventListener eventListener;
        private final Trade wantedResource;
        private final int units;

        ExchangeConfirmListener(TradeNobleResourceForPremiumItemEventListener eventListener, Trade wantedResource, int units) {
            this.eventListener = eventListener;
            this.wantedResource = wantedResource;
            this.units = units;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            this.eventListener.controller.runNetworkRequest(new ExchangeTradeTask(this));
        }

        /**
         * Network request that buys the confirmed units.
         */
        private static class ExchangeTradeTask extends NetworkRequest {
            private final ExchangeConfirmListener confirmListener;

            ExchangeTradeTask(ExchangeConfirmListener confirmListener) {
                super();
                this.confirmListener = confirmListener;
            }

            @Override
            public void execute() throws NetworkException {
                BkSession session = this.confirmListener.eventListener.controller.getBkContext().session;
                // The purchase is sent in units, not as the metal amount shown in the dialog.
                session.buyNobleMetal(confirmListener.wantedResource.primaryKey, confirmListener.units);
                // The reset runs only if the purchase returns without a NetworkException. No view
                // refresh is requested here.
                confirmListener.eventListener.resetSelectedAmount();
            }
        }
    }
}
