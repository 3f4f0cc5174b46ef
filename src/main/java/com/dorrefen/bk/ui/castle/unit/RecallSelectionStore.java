/*
 * Tracks which unit types are selected for a recall and the summed counts of those types. It
 * persists the selected ids in SharedPreferences under "recallUnitTypeSelection" as a
 * semicolon-separated list. setUnitCounts must be called before any selection method or
 * buildSections, since they all read unitCounts. buildSections restores the stored ids, keeping
 * only those still present in the counts. It then builds a header, a summary with the troop type
 * and selected count, a spacer and one type 2 item for each stationed unit type.
 */
package com.dorrefen.bk.ui.castle.unit;

import android.content.SharedPreferences;
import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameUnit;

import app.ui.section.SectionCellView;
import app.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sectionlist.SectionDataSource;
import sectionlist.Selectable;
import sectionlist.SectionItem.ObjectItems;
import sectionlist.SectionItem.SectionItems;

public class RecallSelectionStore extends SectionDataSource implements Selectable {

  private final SharedPreferences preferences;

  private UnitStationedDataSource.TroopType troopType;
  private SparseIntArray unitCounts;
  /**
   * Raw set of Integer unit type ids; selectedCount holds the sum of unitCounts for these keys and
   * is updated alongside every change.
   */
  private final Set selectedKeys = new HashSet();
  private int selectedCount;


  public RecallSelectionStore(final SharedPreferences preferences) {
    this.preferences = preferences;
  }


  /**
   * For example, keys {3, 7} are stored as "3;7", in HashSet order. An empty selection is stored
   * as an empty string, which buildSections restores as nothing selected rather than as all.
   */
  private void savePreferences() {
    final StringBuilder buffer = new StringBuilder("");

    if (selectedKeys.size() > 0) {
      for (Object key : selectedKeys) {
        buffer.append((Integer) key);
        buffer.append(";");
      }
      // Drops the trailing separator left by the loop.
      buffer.setLength(buffer.length() - 1);
    }
    preferences.edit().putString("recallUnitTypeSelection", buffer.toString()).apply();
  }

  @Override
  public void select(final Object item) {
    select((GameUnit) item);
  }

  @Override
  public boolean isSelectionActive() {
    // Compares sizes only: the selection counts as active when it has as many keys as there are
    // stationed unit types.
    return selectedKeys.size() == unitCounts.size();
  }

  // resets the selection to every stationed unit type
  @Override
  public void clearSelection() {
    selectedKeys.clear();
    selectedCount = 0;
    // For example, counts {1:10, 4:5} give keys {1, 4} and selectedCount 15.
    for (int i = 0; i < unitCounts.size(); ++i) {
      final int unitType = unitCounts.keyAt(i);
      final int amount = unitCounts.valueAt(i);

      selectedCount += amount;

      selectedKeys.add(unitType);
    }
    savePreferences();
  }

  @Override
  public Set getSelectedItems() {
    return selectedKeys;
  }

  // deselects all unit types
  @Override
  public void commitSelection() {
    selectedKeys.clear();
    selectedCount = 0;
    savePreferences();
  }

  @Override
  public void deselect(final Object item) {
    deselect((GameUnit) item);
  }

  public void deselect(final GameUnit gameUnit) {
    selectedKeys.remove(gameUnit.primaryKey);
    // SparseIntArray.get returns 0 for an unknown type, so a unit that is not stationed subtracts
    // nothing.
    selectedCount -= unitCounts.get(gameUnit.primaryKey);
    savePreferences();
  }

  public void buildSections(final BkContext context) {
    // restore the stored selection, or select every unit type if none was stored
    final String unitIds = preferences.getString("recallUnitTypeSelection", null);
    // Null only when nothing was ever saved; a stored empty string skips this branch and restores
    // an empty selection.
    if (unitIds == null) {
      clearSelection();
    }
    else {
      selectedKeys.clear();
      selectedCount = 0;
      final String[] tokens = unitIds.split(";");
      for (final String s : tokens) {
        if (!s.isEmpty()) {
          // Non-numeric tokens parse to -1 and are skipped, as are ids no longer stationed. For
          // example, "3;x;9" with counts {3:10} restores {3} with a count of 10. The filtered
          // result is not written back.
          final int unitTypeId = Strings.parseIntOr(s, -1);
          if (unitTypeId != -1 && unitCounts.indexOfKey(unitTypeId) >= 0) {
            selectedKeys.add(unitTypeId);
            selectedCount += unitCounts.get(unitTypeId);
          }
        }
      }
    }

    items = new ArrayList<>();

    items.add(ObjectItems.ofObject(SectionCellView.class, null)
        .setType(0)
        .build());

    // The summary captures selectedCount as a value when built, so later select or deselect calls
    // do not change this item.
    items.add(ObjectItems.ofObject(SectionCellView.class,
        Pair.create(troopType, selectedCount))
        .setType(1)
        .build());

    items.add(SectionItems.spacer());

    for (int i = 0; i < unitCounts.size(); ++i) {
      final int unitType = unitCounts.keyAt(i);

      final GameUnit unit = (GameUnit) context.session.gameModel.unitList
          .findById(unitType);
      items.add(ObjectItems.ofObject(SectionCellView.class, unit)
          .setType(2)
          .build());
    }
  }


  /**
   * Adds the unit's stationed count to the running total and saves at once.
   */
  public void select(final GameUnit gameUnit) {
    selectedKeys.add(gameUnit.primaryKey);
    selectedCount += unitCounts.get(gameUnit.primaryKey);
    savePreferences();
  }

  public void setTroopType(final UnitStationedDataSource.TroopType troopType) {
    this.troopType = troopType;
  }

  public void setUnitCounts(final SparseIntArray unitCounts) {
    this.unitCounts = unitCounts;
  }
}
