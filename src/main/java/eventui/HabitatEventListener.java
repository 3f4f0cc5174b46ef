/*
 * Handles taps on the habitat row. A select event on a type 1 row opens the castle selection
 * screen and reports the event as handled, and anything else returns false.
 */
package eventui;

import android.os.Bundle;

import com.dorrefen.bk.ui.castle.ixrotra.HabitatSelectionController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.InteractiveCell;
import app.listeners.BaseListener;
import app.util.AppLogger;

/**
 * Listener for castle selection event
 */
public class HabitatEventListener  extends BaseListener {
    public HabitatEventListener(ListViewController controller) {
        super(controller);
    }

    @Override
    public boolean handleEvent(SectionEvent se) {
        // The view is cast before the type is checked, so every row routed here must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) se.getView();
        int type = se.getItem().getType();
        switch (type) {
            case 1:
                if (cell.isSelectEvent(se)) {
                    // open the castle picker
                    controller.openController(HabitatSelectionController.class, new Bundle(0));
                    return true;
                }

                // Any other tap on a type 1 row falls through to return false.
                break;
            default:
                String msg = "Unexpected SubType" + se.getItem().getType();
                AppLogger.logWarning("EventHabitatDetailEventListener", msg, new IllegalStateException(msg));
                break;
        }
        return false;
    }

}
