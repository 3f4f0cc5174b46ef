/*
 * Registers the building-upgrade mass action. Running it opens building selection in upgrade mode,
 * and the chosen building then leads to the habitat list that upgrades it.
 */
package com.dorrefen.bk.ui.ixrotra.buildingupgrade;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;
import com.dorrefen.bk.ui.ixrotra.select.controller.SelectBuildingController;

/**
 * Mass action: the same building upgraded in several habitats.
 */
public class IxroTraActionBuildingUpgrade extends IxroTraAction {

    public IxroTraActionBuildingUpgrade(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The leading number and the text and icon resources are passed to IxroTraAction
        // unchanged.
        super(1, R.string.habitat_buildings, R.drawable.button_buildings, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        // Passes ACTION_UPGRADE (-1) so the selection screen opens in upgrade mode.
        SelectBuildingController.show(controller, IxroTraControllerBuildingUpgrade.ACTION_UPGRADE);
    }
}
