/*
 * Routes taps on rows of the habitat info list to navigation. handleEvent acts only on select
 * events and branches on the item type, casting the payload to the class BelsaRenGroup stored for
 * that type. Types 1 and 2 open the habitat, type 3 opens the player profile if one exists, and
 * type 4 opens the alliance profile if the alliance id is positive. It returns true only when it
 * navigated, so unhandled taps are not consumed.
 */
package belsaren;

import android.util.Pair;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.alliance.profile.AllianceProfileController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;
import sectionlist.SectionItem;

/**
 * Handles taps on habitat info rows. The item types match those built in BelsaRenGroup.
 */
public class BelsaRenEventListener extends BaseListener {

    public BelsaRenEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        final SectionItem item = event.getItem();
        // The view is cast to InteractiveCell before any check, so every row this listener
        // receives must be one.
        InteractiveCell cell = (InteractiveCell) event.getView();

        // Events that are not selections skip the switch and end at return false.
        if (cell.isSelectEvent(event)) {

            switch (item.getType()) {
                case 1: {
                    if (cell.isSelectEvent(event)) {
                        // Type 1 carries a Pair of habitat and icon id; only the habitat is needed
                        // to navigate.
                        Pair<PublicHabitat, Integer> pair = (Pair<PublicHabitat, Integer>)item.getPayload();
                        PublicHabitat habitat = pair.first;
                        controller.showHabitat(habitat);
                        return true;
                    }
                    break;
                }
                case 2:
                    if (cell.isSelectEvent(event)) {
                        // Type 2 carries a HabitatEntry, the payload BelsaRenGroup uses when a
                        // finish time is set; navigation matches type 1.
                        BelsaRenSection.HabitatEntry entry = (BelsaRenSection.HabitatEntry)item.getPayload();
                        PublicHabitat habitat = entry.habitat;
                        controller.showHabitat(habitat);
                        return true;
                    }
                    break;

                case 3:
                    if (cell.isSelectEvent(event)) {
                        PublicPlayer player = (PublicPlayer) item.getPayload();
                        // A player without a profile breaks out, so the tap returns false.
                        if (player.hasProfile()) {
                            PlayerProfileController.show(controller, player.getId());
                            return true;
                        }
                    }
                    break;

                case 4:
                    if (cell.isSelectEvent(event)) {
                        PublicAlliance alliance = (PublicAlliance) item.getPayload();
                        // An id of 0 or below is the no-alliance case that BelsaRenSection labels
                        // as such, so nothing opens.
                        if (alliance.getAllianceId() > 0) {
                            AllianceProfileController.show(controller, alliance.getAllianceId());
                            return true;
                        }
                    }
                    break;

                default:
                    // Any other type, including 5, is logged with an exception for its stack trace
                    // but not thrown, and false is returned.
                    String message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("BelsaRenEventListener", message, new IllegalStateException(message));
            }
        }

        return false;
    }

}
