/*
 * Static entry point that shows the multi-line editor through MultiLineController.show with a
 * fresh Players object, the same call as DirectReplyHelper.open.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.common.MultiLineController;

/**
 * The older message editor of the player profile (recipients typed in), used while the server
 * asks for the legacy profile.
 */
public final class LegacyProfileDialog {

    private LegacyProfileDialog() {
    }

    public static void show(Controller controller) {
        MultiLineController.show(controller, new Players());
    }
}
