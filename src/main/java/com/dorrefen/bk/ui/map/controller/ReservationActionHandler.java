package com.dorrefen.bk.ui.map.controller;

import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.ReservationDialogs;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * Takes the events of the reservation rows: approve, selection, the alliance icon and the row
 * itself.
 */
public class ReservationActionHandler implements BaseSection.EventListener {

    private final HabitatReservationController controller;

    public ReservationActionHandler(HabitatReservationController controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        // 1 is the view type of a reservation row
        if (item.getType() != 1) {
            String message = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("ReservationActionHandler", message, new IllegalStateException(message));
            return false;
        }
        PrimaryCell cell = (PrimaryCell) event.getView();
        HabitatReservation reservation = (HabitatReservation) item.getPayload();
        if (cell.isRightImageButtonEvent(event)) {
            ReservationDialogs.approveReservation(controller.getActivity(), reservation.getId());
        } else if (cell.isRightCheckBoxEvent(event)) {
            // the cell keeps the selected ids; the action buttons follow them
            controller.updateSelectionState();
        } else if (cell.isRightImageEvent(event)) {
            controller.openReservationAlliance(reservation);
        } else if (cell.isDetailEvent(event)) {
            controller.showReservation(reservation);
        } else {
            return false;
        }
        return true;
    }
}
