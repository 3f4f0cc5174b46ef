/*
 * Refills the market stores of every checked habitat in turn, and also offers the single-habitat
 * price confirmation used from other screens. Every habitat can be checked, and execute sends two
 * requests per habitat, one after the other.
 */
package com.dorrefen.bk.ui.ixrotra.restock;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraHabitatsController;
import com.dorrefen.engine.net.NetworkException;

import java.util.List;

import network.NetworkRequest;

/**
 * Mass action: the market stores of every checked habitat refilled; also the confirmation of a
 * single refill.
 */
public class IxroTraControllerRestock extends IxroTraHabitatsController {

    public static void show(ListViewController parent) {
        parent.showController(IxroTraControllerRestock.class, null);
    }

    /** Asks whether to refill the habitat's stores for the price; yes runs the request. */
    public static void showRestockDialog(ListViewController controller, int paymentAmount, String habitatName,
            NetworkRequest onConfirm) {
        // The price fills the placeholder of the info text and is also shown as the gold amount of
        // the confirmation.
        controller.showGoldConfirmation(paymentAmount, habitatName,
                controller.getString(R.string.change_restock_refill_info_text, paymentAmount), onConfirm);
    }

    @Override
    public String getControllerName() {
        return "IxroTraControllerRestock";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.HABITAT.key());
    }

    @Override
    protected String getHeaderText(BkContext context) {
        setTitle(R.string.fill_resource_stock);
        return context.getString(R.string.stocks_to_fill_up);
    }

    @Override
    protected boolean isSelectable(BkSession session, Habitat habitat) {
        // There is no condition, so a habitat can be checked whatever state its stores are in.
        return true;
    }

    @Override
    protected void execute(BkSession session, List<Habitat> habitats) throws NetworkException {
        for (Habitat habitat : habitats) {
            // The call with -1 as price returns request information whose paymentAmount is then
            // passed as the price of a second call for the same habitat. A NetworkException from
            // either call leaves the loop, and the habitats before it have already been sent.
            int price = session.restockStorage(habitat.getId(), -1).requestInformation.paymentAmount;
            session.restockStorage(habitat.getId(), price);
        }
    }
}
