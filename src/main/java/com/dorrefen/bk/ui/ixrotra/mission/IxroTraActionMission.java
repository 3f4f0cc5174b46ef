/*
 * Registers the missions mass action. Running it opens the mission habitat list directly, without
 * a selection step.
 */
package com.dorrefen.bk.ui.ixrotra.mission;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraAction;

/**
 * Mass action: missions started in several habitats (chosen in each mission building).
 */
public class IxroTraActionMission extends IxroTraAction {

    public IxroTraActionMission(GameConfig settings, int numberOfHabitats, BkContext context) {
        // The leading number and the text and icon resources are passed to IxroTraAction
        // unchanged.
        super(7, R.string.missions, R.drawable.mission_multi, settings, numberOfHabitats, context);
    }

    @Override
    public void execute(ListViewController controller) {
        IxroTraControllerMission.show(controller);
    }
}
