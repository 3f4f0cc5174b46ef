/*
 * Handles events on offer rows. For a type-0 item, a select event makes the snapshot's owning
 * StatefulItem take a new state from AdsVideoInfoFactory. The owner then applies that state to the
 * controller's activity, and true is returned to mark the event handled. Any other item type is
 * logged as a warning and returns false.
 */
package app.offers;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.billing.AdsVideoInfoFactory;

import app.listeners.BaseListener;

import app.section.cell.InteractiveCell;

import app.ui.state.StatefulItem;

import app.util.AppLogger;

import sectionlist.SectionItem;

public class OfferwallEventListener extends BaseListener {

    public OfferwallEventListener(final ListViewController listViewController) {
        super(listViewController);
    }

    @Override
    public boolean onSectionEvent(SectionEvent event) {

        SectionItem item = event.getItem();
        // The cast runs before the type check, so every event's view must be an InteractiveCell
        // whatever the item type.
        final InteractiveCell clickCell = (InteractiveCell) event.getView();

        switch (item.getType()) {

            case 0:

                if (clickCell.isSelectEvent(event)) {

                    // The payload is expected to be the StatefulItem.Snapshot that
                    // OfferwallController2 stores for type-0 items.
                    StatefulItem.Snapshot snapshot = (StatefulItem.Snapshot) item.getPayload();

                    StatefulItem owner = snapshot.getOwner();
                    // setState must come before applyState so that the activity receives the new
                    // state.
                    owner.setState(AdsVideoInfoFactory.create(0, context));
                    owner.applyState(controller.getActivity());
                    return true;

                } else {
                    // Non-select events on an offer row are left unhandled.
                    return false;
                }

            default: {
                final String error = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning(OfferwallEventListener.class.getSimpleName(), error, new IllegalStateException(error));
                return false;
            }

        }
    }
}
