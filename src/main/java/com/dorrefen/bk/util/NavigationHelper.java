package com.dorrefen.bk.util;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationDetailController;

/**
 * Opens the screens of the map's reservation list.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    public static void openReservation(Controller controller, int reservationId, boolean animated, boolean replace) {
        HabitatReservationDetailController.open(controller, reservationId);
    }

    /** Opens the details of each reservation in turn; the last one ends on top. */
    public static void openReservations(Controller controller, int[] reservationIds, boolean animated, boolean replace) {
        for (int id : reservationIds) {
            openReservation(controller, id, animated, replace);
        }
    }
}
