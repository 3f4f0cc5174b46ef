/*
 * Opens the units at the current habitat for its stored troop type on any event it receives, and
 * always reports the event as consumed.
 */
package com.dorrefen.bk.ui.castle.unit;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;

public class RecallTroopsListener extends BaseListener {

  private final UnitStationedDataSource.TroopType troopType;

  public RecallTroopsListener(final ListViewController controller,
                              final UnitStationedDataSource.TroopType troopType) {
    super(controller);
    this.troopType = troopType;
  }

  @Override
  public boolean handleEvent(final SectionEvent event) {
    HabitatUnitController.showUnitsAtCurrentHabitat(controller, troopType);
    return true;
  }
}
