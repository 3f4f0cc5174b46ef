/*
 * Reacts to taps on the rows that RecallAllUnitsSection draws. It switches on the same row type
 * number that section uses. Row 0 toggles the whole selection or opens help, row 1 reports or
 * confirms the recall of the chosen count, and row 2 opens a unit's details or adds it to or
 * removes it from the shared Selectable. After any selection change it asks the controller to
 * refresh, so the section rebinds with the new state.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.ui.section.SectionCellView;
import sectionlist.SectionItem;
import sectionlist.Selectable;
import app.support.HelpshiftBridge;
import app.util.AppLogger;

public class RecallAllUnitsEventListener extends BaseListener {
  private final Selectable units;
  private final RecallAllUnitsController recallController;

  /**
   * The same controller goes to the base class and is also kept typed here, so that showMessage,
   * showRecallConfirmation and getString can be called on it.
   */
  public RecallAllUnitsEventListener(RecallAllUnitsController recallController, Selectable units) {
    super(recallController);
    this.units = units;
    this.recallController = recallController;
  }

  @Override
  public boolean handleEvent(SectionEvent event) {
    final SectionItem item = event.getItem();
    if (item.hasItemClass(SectionCellView.class)) {
      final SectionCellView cell = (SectionCellView) event.getView();
      switch (item.getType()) {
        // select / deselect all row
        case 0: {
          if (cell.isSelfEvent(event)) {
            // The selection state picks the action: commitSelection while a selection is active,
            // clearSelection otherwise. refreshData then rebinds row 0, whose label follows the
            // same flag.
            if (units.isSelectionActive()) {
              units.commitSelection();
            } else {
              units.clearSelection();
            }
            controller.refreshData();
            return true;
          }

          if (cell.isRightIconEvent(event)) {
            HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_call_back_button_id);
            return true;
          }

          break;
        }

        // recall row with the number of chosen units
        case 1: {
          if (cell.isSelfEvent(event)) {
            // The payload is the troop type paired with the selected count. For example, (type, 3)
            // opens a confirmation for 3 units, while (type, 0) shows a message titled with the
            // type's recall label.
            final Pair<UnitStationedDataSource.TroopType, Integer> summary = (Pair<UnitStationedDataSource.TroopType, Integer>) item.getPayload();
            final UnitStationedDataSource.TroopType troopType = summary.first;
            final int selectedUnitCount = summary.second;
            if (selectedUnitCount == 0) {
              recallController.showMessage(
                  recallController.getString(troopType.getRecallLabel()),
                  recallController.getString(R.string.you_have_not_chosen_any_units)
              );
            } else {
              recallController.showRecallConfirmation(selectedUnitCount);
            }

            return true;
          }

          break;
        }

        // single unit row with checkbox
        case 2:
          if (cell.isSelfEvent(event)) {
            final GameUnit unit = (GameUnit) item.getPayload();
            UnitDetailController.showUnitDetail(controller, unit.primaryKey);
            return true;
          }

          if (cell.isRightCheckboxEvent(event)) {
            final GameUnit unit = (GameUnit) item.getPayload();
            // The checkbox state after the tap decides whether the unit joins or leaves the
            // selection.
            if (event.isChecked()) {
              units.select(unit);
            } else {
              units.deselect(unit);
            }

            controller.refreshData();
            return true;
          }

          break;

        default:
          // Unknown row types are logged with an exception, which supplies a stack trace, and are
          // otherwise ignored.
          String message = "Unexpected SubType" + event.getItem().getType();
          AppLogger.logWarning("RecallAllUnitsEventListener", message, new IllegalStateException(message));
          break;
      }
    }

    return false;
  }

}
