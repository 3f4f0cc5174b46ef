/*
 * Reacts to events from SectionCellView rows on the member selection screen and drives the
 * controller and a SelectionHandler. Type 1 asks the controller to write a message, and type 2
 * finishes. Type 3 closes the handler when it is active and clears it otherwise. Type 0 adds or
 * removes the row's player when its right checkbox changes. After every selection change, the
 * select-all row and all player rows are reloaded so they are bound again from the handler. Only
 * the finish branch returns true.
 */
package app.alliance3;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.alliance.member.AllianceMemberSelectionController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.listeners.BaseListener;
import app.listeners.SelectionHandler;

public class AllianceMemberSelectionEventListener extends BaseListener {

    /**
     * Kept with its concrete type because onWriteMessage, onFinish and reloadItems are called on
     * it.
     */
    private final AllianceMemberSelectionController controller;

    /**
     * Selection state. The section's bindView reads isActive and getItems from the handler it was
     * given, so reloads here show these changes only when both receive the same instance.
     */
    private final SelectionHandler selectionHandler;

    // region Life-Cycle

    public AllianceMemberSelectionEventListener(AllianceMemberSelectionController controller, SelectionHandler selectionHandler) {
        super(controller);

        this.controller = controller;

        this.selectionHandler = selectionHandler;
    }

    // endregion

    // region Abstract Operations

    @Override
    public boolean handleEvent(SectionEvent event) {
        // Events from rows of any other item class skip the switch and return false.
        if (event.getItem().hasItemClass(SectionCellView.class)) {
            final SectionCellView cell = (SectionCellView) event.getView();

            switch (event.getItem().getType()) {
                case 1: {
                    if (cell.isSelfEvent(event)) {
                        // After this call the branch breaks out and the method returns false.
                        this.controller.onWriteMessage();
                    }
                }
                break;
                case 2: {
                    if (cell.isSelfEvent(event)) {
                        this.controller.onFinish();
                        return true;
                    }
                }
                break;
                case 3: {
                    if (cell.isSelfEvent(event)) {
                        if (this.selectionHandler.isActive()) {
                            this.selectionHandler.close();
                        } else {
                            this.selectionHandler.clear();
                        }

                        // Both reloads are needed: the type 3 row picks its label from isActive,
                        // and the type 0 rows redraw their checkboxes from the handler's items.
                        controller.reloadItems(SectionCellView.class, 3);

                        controller.reloadItems(SectionCellView.class, 0);
                    }
                }
                break;
                case 0: {
                    if (cell.isRightCheckboxEvent(event)) {
                        PublicPlayer player = (PublicPlayer) event.getItem().getPayload();
                        // isChecked gives the checkbox's new state, so checking adds the player
                        // and unchecking removes it.
                        if (event.isChecked()) {
                            selectionHandler.add(player);
                        } else {
                            selectionHandler.remove(player);
                        }

                        controller.reloadItems(SectionCellView.class, 3);

                        controller.reloadItems(SectionCellView.class, 0);
                    }
                }
                break;
                default: {
                    String errorMsg = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning(AllianceMemberSelectionEventListener.class.getSimpleName(), errorMsg, new IllegalStateException(errorMsg));
                }
                break;
            }
        }

        return false;
    }

    // endregion

}
