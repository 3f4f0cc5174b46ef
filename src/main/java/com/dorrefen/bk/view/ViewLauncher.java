/*
 * Holds no state and cannot be instantiated; open simply passes the given controller on to
 * AllianceNewsfeedController.show.
 */
package com.dorrefen.bk.view;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.alliance.newsfeed.AllianceNewsfeedController;

/**
 * Opens the alliance newsfeed from the settings.
 */
public final class ViewLauncher {

    private ViewLauncher() {
    }

    public static void open(Controller controller) {
        AllianceNewsfeedController.show(controller);
    }
}
