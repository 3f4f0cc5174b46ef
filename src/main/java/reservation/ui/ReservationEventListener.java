/*
 * Handles taps on reservation rows in a selectable list. The control that was tapped in the row's
 * cell picks the action: an approve dialog, a selection change, a delete confirmation or opening
 * the detail screen. It returns true when it acted. It returns false otherwise, including for
 * unknown item types, which are logged.
 */
package reservation.ui;

import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationDetailController;
import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;
import app.util.ReservationDialogs;

import app.listeners.BaseListener;

import sectionlist.SectionItem;

public class ReservationEventListener extends BaseListener {
  /**
   * This is the same object as the base controller, kept under its selectable type so that
   * selection changes can be reported to it.
   */
  private final SelectableListViewController selectableController;

  public ReservationEventListener(SelectableListViewController controller) {
    super(controller);
    this.selectableController = controller;
  }

  @Override
  public boolean handleEvent(SectionEvent event) {
    SectionItem item = event.getItem();
    switch (item.getType()) {
      // 1 is the view type of a reservation row
      case 1: {
        PrimaryCell cell = (PrimaryCell)event.getView();
        HabitatReservation reservation = (HabitatReservation) item.getPayload();
        // The checks run in this order and only the first match acts, so one event triggers one
        // action.
        if (cell.isRightImageButtonEvent(event)) {
          ReservationDialogs.approveReservation(controller.getHostActivity(), reservation.getId());
          return true;
        } else if (cell.isRightCheckBoxEvent(event)) {
          selectableController.onSelectionChanged();
          return true;
        } else if (cell.isRightDeleteEvent(event)) {
          // Delete goes ahead only for reservations the player may manage; otherwise control falls
          // through to the break and the event counts as unhandled.
          if (context.session.player.isManageable(reservation)) {
            ReservationDialogs.confirmDelete(controller, reservation.getId(), false, false);
            return true;
          }
        } else if (cell.isDetailEvent(event)) {
          HabitatReservationDetailController.open(controller, reservation.getId());
          return true;
        }
      }
      // This break is reached when no cell control matched or delete was not allowed, and the
      // method then returns false.
      break;

      default:
        // Unknown types are logged with an exception for context but are not thrown, and the event
        // is reported as unhandled.
        String message = "Unexpected SubType" + event.getItem().getType();
        AppLogger.logWarning("HabitatReservationEventListener", message, new IllegalStateException(message));
        break;
    }
    return false;
  }
}
