/*
 * A menu entry of the mass actions that refills market stores; choosing it opens the restock
 * controller on top of the list controller that holds the action.
 */
package com.dorrefen.bk.ui.ixrotra.restock;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;

/**
 * Mass action: the market stores of several habitats refilled.
 */
public class IxroTraActionRestock extends IxroTraAction {

    public IxroTraActionRestock(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The label, icon, settings and habitat count all go to the base action, which owns them
        // from here on.
        super(5, R.string.fill_resource_stock, R.drawable.restock_resources, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        IxroTraControllerRestock.show(controller);
    }
}
