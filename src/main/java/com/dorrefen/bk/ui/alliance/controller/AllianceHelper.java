package com.dorrefen.bk.ui.alliance.controller;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationSettingsController;

/**
 * Opens the alliance screens that other screens lead to.
 */
public final class AllianceHelper {

    private AllianceHelper() {
    }

    /** Opens the alliance's reservation settings above the given screen. */
    public static void showReservationSettings(Controller controller) {
        HabitatReservationSettingsController.openSettings(controller);
    }
}
