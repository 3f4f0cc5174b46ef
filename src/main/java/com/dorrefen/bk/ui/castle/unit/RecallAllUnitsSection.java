/*
 * Binds each row of the recall-all-units list into a SectionCellView, choosing icons and text by
 * the row type number that RecallAllUnitsEventListener also switches on. The RecallSelectionStore
 * passed to the constructor is both the section's data and the Selectable whose state drives the
 * select-all label and the checkboxes.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;

import binding.BaseSection;
import app.ui.section.SectionCellView;
import sectionlist.SectionItem;
import sectionlist.Selectable;
import app.util.AppLogger;

public class RecallAllUnitsSection extends BaseSection {
  private final Selectable units;

  public RecallAllUnitsSection(final RecallSelectionStore units, final BkActivity activity, EventListener eventListener) {
    super(units, activity, eventListener);
    this.units = units;
  }

  @Override
  public void bindView(final View view, final SectionItem item) {
    if (item.hasItemClass(SectionCellView.class)) {
      final SectionCellView cell = (SectionCellView) view;
      switch (item.getType()) {
        // select / deselect all row
        case 0:
          cell.setLeftIcon(R.drawable.sorting_units_black);

          cell.setRightIcon(android.R.drawable.ic_menu_info_details);
          // The label offers the opposite of the current state: deselect all while a selection is
          // active, select all otherwise.
          cell.setPrimaryText(units.isSelectionActive() ? R.string.deselect_all_unit_types : R.string.select_all_unit_types);
          break;
        // recall row with the number of chosen units
        case 1:
          // The payload pairs the troop type with the number of chosen units. The type supplies
          // the label, and the count is shown as right text, for example "3".
          final Pair<UnitStationedDataSource.TroopType, Integer> summary = (Pair<UnitStationedDataSource.TroopType, Integer>) item.getPayload();
          final UnitStationedDataSource.TroopType troopType = summary.first;
          final int selectedUnitCount = summary.second;

          cell.setLeftIcon(R.drawable.recall_units);
          cell.setPrimaryText(troopType.getRecallLabel());
          cell.setRightText(String.valueOf(selectedUnitCount));
          break;
        // single unit row with checkbox
        case 2:
          final GameUnit unit = (GameUnit) item.getPayload();
          cell.setLeftIcon(unit.getIcon(context));
          cell.setPrimaryText(unit.getName(context));
          // The checkbox is ticked when this unit's primaryKey is among the selected items.
          cell.setCheckboxSelection(units.getSelectedItems(), unit.primaryKey, true);
          break;
        default:
          String message = "Unexpected SubType" + item.getType();
          AppLogger.logWarning("RecallAllUnitsSection", message, new IllegalStateException(message));
          break;
      }
    }
  }
}
