/*
 * Static entry point that forwards the given controller to MultiLineController.open.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.MultiLineController;

/**
 * The older editor of the alliance description, used while the server asks for legacy dialogs.
 */
public final class LegacyMultiLineDialog {

    private LegacyMultiLineDialog() {
    }

    public static void show(Controller controller) {
        MultiLineController.open(controller);
    }
}
