/*
 * Registers the resource-exchange mass action. Running it opens resource selection.
 */
package com.dorrefen.bk.ui.ixrotra.exchange;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectResourceController;

/**
 * Mass action: resources exchanged in several habitats.
 */
public class IxroTraActionExchange extends IxroTraAction {

    public IxroTraActionExchange(GameConfig settings, int numberOfHabitats, BkContext context) {
        // Uses the same button icon as the run button on the habitat list.
        super(4, R.string.exchange_resources, R.drawable.button_multi_castle, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        // Passes -1 as the first argument to resource selection.
        SelectResourceController.show(controller, -1);
    }
}
