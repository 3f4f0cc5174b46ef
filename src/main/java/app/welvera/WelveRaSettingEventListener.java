/*
 * Handles events from the settings list: subtype 0 toggles the selection, subtype 1 adds or
 * removes a level when its checkbox changes, and subtype 2 stores slider progress in the shared
 * value holder. After a selection change both button and level cells are refreshed so
 * WelveRaSettingCellBinder redraws the label and checkboxes.
 */
package app.welvera;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;

import app.util.AppLogger;
import app.listeners.BaseListener;
import app.listeners.SelectionHandler;
import sectionlist.ValueHolder;

public class WelveRaSettingEventListener extends BaseListener {
    private final SelectionHandler selectionModel;
    private final ValueHolder sliderModel;

    public WelveRaSettingEventListener(ListViewController controller,
        SelectionHandler selectionModel, ValueHolder sliderModel) {
        super(controller);
        this.selectionModel = selectionModel;
        this.sliderModel = sliderModel;
    }

    /**
     * Both cell classes depend on the same selection, so both are refreshed together.
     */
    private void refreshSections() {
        controller.refreshCells(ButtonCell.class, -1);
        controller.refreshCells(PrimaryCell.class, -1);
    }

    @Override
    public boolean onSectionEvent(SectionEvent sectionEvent) {
        switch (sectionEvent.getItem().getType()) {
            case 0:
                // Select/ Clear Button
                if (!selectionModel.isActive()) {
                    // Branches on the same isActive flag the binder uses for the button label, so
                    // the action matches the text shown.
                    selectionModel.clear();
                } else {
                    selectionModel.close();
                }

                refreshSections();
                return true;
            case 1:
                // Level Selection

                PrimaryCell cell = (PrimaryCell) sectionEvent.getView();
                // Other touches on a level row return false, leaving the event unconsumed.
                if (cell.isRightCheckBoxEvent(sectionEvent)) {
                    Integer rClass = (Integer) sectionEvent.getItem().getPayload();
                    int r = rClass.intValue();

                    boolean isChecked = sectionEvent.isChecked();
                    if (isChecked) {
                        // Checked adds the level and unchecked removes it, keeping the set in step
                        // with the checkbox the binder draws.
                        selectionModel.add(rClass);
                    } else {
                        selectionModel.remove(rClass);
                    }

                    refreshSections();
                    return true;
                }
                return false;
            case 2:
                if (sectionEvent.isSlider()) {
                    // Only slider events write the progress into the holder that the binder later
                    // reads back.
                    sliderModel.setValue(sectionEvent.getSlider().getProgress());
                }
                break;
        }
        // Unknown subtypes are logged with an exception for the stack trace and reported as not
        // handled.
        String message = "Unexpected SubType" + sectionEvent.getItem().getType();
        AppLogger.logWarning("WelveRaSettingEventListener", message, new IllegalStateException(
            message));
        return false;
    }
}
