/*
 * Handles presses on buff rows: a press on a type 0 row's right image button opens a gold purchase
 * confirmation whose request activates that buff on the session's current habitat. The wording
 * depends on the habitat's order for the buff, with raise texts when there is none or it has
 * expired and extend texts while it is active. Other presses return false, and unknown types also
 * log a warning.
 */
package app.buff;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.modifier.Buff;
import app.util.AppLogger;
import network.NetworkRequest;

public class BuffEventListener extends BaseListener {
    public BuffEventListener(ListViewController controller) {
        super(controller);
    }

    private void showRaiseDialog(final Buff buff, int title, int message) {
        String locTitle = context.getString(title);
        // The cost is read once and used both in the message and in the request; the message's
        // second number is the player's gold when the dialog is built.
        final int finalGoldAmount = buff.goldAmount;
        String locMessage = context.getString(message, finalGoldAmount, context.session.player.getGold());
        controller.confirmPurchase(
                finalGoldAmount,
                locTitle,
                locMessage,
                new NetworkRequest() {
                    @Override
                    public void execute() throws NetworkException {
                        // The habitat is looked up when execute runs, not when the dialog was
                        // built.
                        context.session.activateBuff(context.session.getHabitat().getId(), buff.primaryKey, finalGoldAmount);
                    }
                });
    }

    @Override
    public boolean handleEvent(SectionEvent e) {
        switch (e.getItem().getType()) {
            case 0:
                if (((PrimaryCell) e.getView()).isRightImageButtonEvent(e)) {
                    final Buff buff = (Buff) e.getItem().getPayload();

                    BuffOrder order = context.session.getHabitat().getBuffOrder(context.session.gameModel.buffList, buff.primaryKey);
                    if (order == null || order.isExpired(context.session)) {
                        showRaiseDialog(buff, R.string.raise_the_banner, R.string.raising_the_banner_costs_x1_d_gold_coins_you_currently_own_x2_d_gold_coins);
                    } else {
                        showRaiseDialog(buff, R.string.extending_the_raising_of_the_banner, R.string.extending_the_banner_costs_x1_d_gold_coins_you_have_x2_d_gold_coins);
                    }
                    return true;
                }
                return false;
            default:
                String message = "Unexpected SubType" + e.getItem().getType();
                // The exception is created only to give the log a stack trace; it is not thrown,
                // and false is returned.
                AppLogger.logWarning("BuffEventListener", message, new IllegalStateException(message));
                return false;
        }
    }
}
