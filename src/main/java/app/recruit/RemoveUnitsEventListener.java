/*
 * Routes touches on the disband screen. When a slider moves, the new count goes both into the
 * row's UnitEntry and to the controller; the action row either starts the disband or opens a help
 * FAQ section. Returning true marks the event as consumed, and unexpected subtypes are logged as
 * warnings and left unhandled.
 */
package app.recruit;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.castle.recruit.RemoveUnitsController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;
import app.support.HelpshiftBridge;
import app.util.AppLogger;

public class RemoveUnitsEventListener extends BaseListener {
    private final RemoveUnitsController removeUnitsController;

    public RemoveUnitsEventListener(RemoveUnitsController controller) {
        super(controller);
        this.removeUnitsController = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        if (item.hasItemClass(BkSlider.class)) {
            // Slider rows must carry subtype 1, which is how the data source builds them.
            if (item.getType() != 1) {
                AppLogger.logWarning("RemoveUnitsEventListener", "Unexpected SubType" + event.getItem().getType(), new IllegalStateException("Unexpected SubType" + event.getItem().getType()));
                return false;
            }
            // Only a slider event whose value actually changed is acted on, so callbacks that
            // repeat the same value do nothing.
            boolean sliderChanged = event.isSlider() && event.getSlider().isValueChanged();
            if (!sliderChanged) {
                return false;
            }
            RemoveUnitsSection.UnitEntry unitEntry = (RemoveUnitsSection.UnitEntry) item.getPayload();
            int count = event.getSlider().getValue();
            // The entry is updated as well as the controller, so a rebind of this row puts the
            // slider back at the chosen count.
            unitEntry.count = count;
            this.removeUnitsController.setUnitCount(unitEntry.unitId, count);
            return true;
        } else if (item.getType() != 2) {
            AppLogger.logWarning("RemoveUnitsEventListener", "Unexpected SubType" + event.getItem().getType(), new IllegalStateException("Unexpected SubType" + event.getItem().getType()));
            return false;
        } else {
            PrimaryCell cell = (PrimaryCell) event.getView();
            if (cell.isSelectEvent(event)) {
                this.removeUnitsController.removeUnits();
                return true;
            } else if (!cell.isRightImageEvent(event)) {
                return false;
            } else {
                HelpshiftBridge.showFaqSectionByResource(this.controller, R.string.helpshift_remove_units);
                return true;
            }
        }
    }
}
