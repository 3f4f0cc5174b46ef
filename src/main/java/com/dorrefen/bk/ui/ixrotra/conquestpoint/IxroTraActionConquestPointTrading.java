/*
 * Registers the conquest-point trading mass action. Running it opens unit selection for the
 * conquest points resource.
 */
package com.dorrefen.bk.ui.ixrotra.conquestpoint;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectUnitController;

/**
 * Mass action: resources of several habitats traded for conquest points.
 */
public class IxroTraActionConquestPointTrading extends IxroTraAction {

    /** The conquest points resource. */
    private static final int CONQUEST_POINTS = 7;

    public IxroTraActionConquestPointTrading(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The leading number and the text and icon resources are passed to IxroTraAction
        // unchanged.
        super(6, R.string.conquest_section_title, R.drawable.transit_attack_conquest_points, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        // Passes -1 and the resource id 7 to unit selection, which carries them on to the
        // following screen.
        SelectUnitController.show(controller, -1, CONQUEST_POINTS);
    }
}
