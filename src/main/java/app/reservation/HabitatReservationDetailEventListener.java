/*
 * Routes taps in the habitat reservation detail list to actions, chosen by each item's type. Type
 * 1 opens the player's profile, type 4 opens an approval dialog for the reservation, and types 5
 * and 6 ask the controller to reject or delete it. Only select events count as handled; other
 * gestures on those cells leave the method returning false.
 */
package app.reservation;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.ui.alliance.reservation.HabitatReservationDetailController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;
import app.util.ReservationDialogs;

public class HabitatReservationDetailEventListener extends BaseListener {

    /**
     * Kept with its concrete type because the reject and delete calls exist only on the detail
     * controller; the base listener receives the same object.
     */
    private final HabitatReservationDetailController controller;

    public HabitatReservationDetailEventListener(final HabitatReservationDetailController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        boolean handled = false;
        // The cast assumes every item in this list is drawn by an InteractiveCell, and the payload
        // casts below rely on the types the detail section binds: PublicPlayer for 1 and
        // HabitatReservation for 4.
        InteractiveCell cell = (InteractiveCell) event.getView();
        switch (event.getItem().getType()) {
            case 1: {
                if (cell.isSelectEvent(event)) {
                    PlayerProfileController.show(controller, ((PublicPlayer) event.getItem().getPayload()).getId());
                    handled = true;
                }
                break;
            }
            case 4: {
                if(cell.isSelectEvent(event)){
                    // Approval goes through a dialog built from the activity and the reservation
                    // id, while reject and delete are left entirely to the controller.
                    ReservationDialogs.approveReservation(controller.getBkActivity(), ((HabitatReservation)event.getItem().getPayload()).getId() );
                    handled = true;
                }
                break;
            }
            case 5:{
                if (cell.isSelectEvent(event)){
                    controller.rejectReservation();
                    handled = true;
                }
                break;
            }
            case 6:
                if (cell.isSelectEvent(event)) {
                   controller.deleteReservation();
                   handled = true;
                }
                break;
            // An unknown type is logged as a warning with a fresh exception for its stack trace,
            // and the event is reported unhandled.
            default: {
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("HabitatReservationDetailEventListener", message, new IllegalStateException(message));
            }
        }
        return handled;
    }
}
