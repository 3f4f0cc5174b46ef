/*
 * Turns select taps on the settings list into calls on the settings controller, by row subtype:
 * action rows change the selection and unit rows change the unit. Taps that are not select events
 * fall through and return false.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import sectionlist.SectionItem;

public class ArrivalTimeFinderSettingsListener extends BaseListener {
    private final ArrivalTimeFinderSettingsController controller;

    public ArrivalTimeFinderSettingsListener(ArrivalTimeFinderSettingsController controller) {
        super(controller);
        this.controller = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        // Subtypes match the ones the settings sections give to action and unit rows.
        switch (item.getType()) {
            case 0:
                PrimaryCell transitCell = (PrimaryCell) event.getView();
                // Only select events are consumed; other events on these cells are left to other
                // handling.
                if (transitCell.isSelectEvent(event)) {
                    ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection = (ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection) item.getPayload();
                    controller.onSelectionChanged(selection);
                    return true;
                }
                break;
            case 1:
                transitCell = (PrimaryCell) event.getView();
                if (transitCell.isSelectEvent(event)) {
                    GameUnit unit = (GameUnit) item.getPayload();
                    controller.onUnitSelected(unit);
                    return true;
                }
                break;
            default:
                String errorMessage = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("ArrivalTimeFinderSettingsEventListener", errorMessage, new IllegalStateException(errorMessage));
                break;
        }
        // Returning false tells the caller the event was not handled here.
        return false;
    }
}
