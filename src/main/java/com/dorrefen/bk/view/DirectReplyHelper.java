/*
 * Opens the multi-line message editor from the controller with a newly created Players object.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.ui.common.MultiLineController;

/**
 * While reading messages is blocked, a tapped message opens a new message to write directly.
 */
public final class DirectReplyHelper {

    private DirectReplyHelper() {
    }

    public static void open(Controller controller) {
        MultiLineController.show(controller, new Players());
    }
}
