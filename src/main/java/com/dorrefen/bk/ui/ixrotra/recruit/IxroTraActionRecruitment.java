/*
 * Registers the recruitment mass action. Running it opens unit selection, from which the
 * recruitment habitat list follows.
 */
package com.dorrefen.bk.ui.ixrotra.recruit;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectUnitController;

/**
 * Mass action: one kind of unit recruited in several habitats.
 */
public class IxroTraActionRecruitment extends IxroTraAction {

    public IxroTraActionRecruitment(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The leading number and the text and icon resources are passed to IxroTraAction
        // unchanged.
        super(2, R.string.recruit_units, R.drawable.recruit, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        // Passes -1 and 0 to unit selection; the conquest-point action uses the same call with 7
        // as the second argument.
        SelectUnitController.show(controller, -1, 0);
    }
}
