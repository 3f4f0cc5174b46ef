/*
 * Handles taps in a list of section rows. For a type-2 row whose view is a SectionCellView, a tap
 * on the cell itself opens the knowledge detail screen for the Knowledge held as the second
 * element of the row's Pair payload, and the event counts as handled.
 */
package app.habitat.ui;

import android.util.Pair;

import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.ui.castle.knowledge.KnowledgeDetailController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

public class KnowledgeEventListener extends BaseListener {
    public KnowledgeEventListener(final ListViewController controller) {
        super(controller);
    }


    @Override
    public boolean handleEvent(final SectionEvent eventObject) {
        // Rows with other item classes fall through and return false, which leaves the event to
        // other handlers.
        if (eventObject.getItem().hasItemClass(SectionCellView.class)) {

            final SectionCellView cell = (SectionCellView) eventObject.getView();

            switch (eventObject.getItem().getType()) {
                case 2: {
                    // Events from child views inside the cell are not consumed, so the method
                    // still returns false for them.
                    if (cell.isSelfEvent(eventObject)) {
                        final Knowledge knowledge = (Knowledge) ((Pair) eventObject.getItem().getPayload()).second;
                        KnowledgeDetailController.show(controller, knowledge.primaryKey);
                        return true;
                    }
                    break;
                }
                default: {
                    // Any other row type is logged as severe but is still reported as unhandled.
                    final String message = "Unexpected SubType" + eventObject.getItem().getType();
                    AppLogger.logSevere("UnitDetailEventListener", message, new IllegalStateException(message));
                    break;
                }
            }
        }
        return false;
    }
}
