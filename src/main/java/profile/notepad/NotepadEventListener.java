/*
 * Handles taps in the notepad section. A select event on the type-1 row opens the multi-line
 * editor with the controller's current note text and consumes the event. Every other event returns
 * false, and unknown types are logged.
 */
package profile.notepad;

import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.notepad.NotepadController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.util.AppLogger;

import sectionlist.SectionItem;

public class NotepadEventListener extends BaseListener {
    private final NotepadController notepadController;

    public NotepadEventListener(NotepadController notepadController) {
        super(notepadController);
        this.notepadController = notepadController;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // The view is cast before the type is checked, so every event reaching this listener must
        // carry an InteractiveCell, including events for type 0.
        InteractiveCell interactiveCell = (InteractiveCell) event.getView();
        SectionItem sectionItem = event.getItem();
        if (sectionItem.getType() == 1) {
            if (interactiveCell.isSelectEvent(event)) {
                MultiLineController.show(controller, notepadController.getText());
                return true;
            }
        } else {
            String message = "Unexpected SubType" + event.getItem().getType();
            AppLogger.logWarning("NotepadEventListener", message, new IllegalStateException(message));
        }
        return false;
    }
}
