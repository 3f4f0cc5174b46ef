/*
 * Handles taps on the rate rows that MarketRatesItems builds. A type-0 item carries a Pair of
 * building and resource id. When the tap is a select event, the resource exchange opens for that
 * building and resource, but only if the current habitat contains the building. The tap counts as
 * handled even when that check fails. Other item types are logged and return false.
 */
package nordenix;

import android.util.Pair;

import com.dorrefen.bk.ui.castle.unit.UnitAndResourceController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.InteractiveCell;
import app.listeners.BaseListener;
import app.modifier.Building;
import app.util.AppLogger;

/**
 * Opens the resource exchange when a rate cell is selected.
 */
public class MarketRatesEventListener extends BaseListener {
  public MarketRatesEventListener(ListViewController controller) {
    super(controller);
  }

  @Override
  public boolean handleEvent(SectionEvent sectionEvent) {
    // The cast happens before the type check, so every item routed here must be bound to an
    // InteractiveCell.
    InteractiveCell cell = (InteractiveCell) sectionEvent.getView();
    switch (sectionEvent.getItem().getType()) {
      case 0:
        if (cell.isSelectEvent(sectionEvent)) {
          Pair<Building, Integer> payload = (Pair<Building, Integer>) sectionEvent.getItem().getPayload();
          Building building = payload.first;
          int resourceId = payload.second;
          // The same habitat membership test decides, in MarketRatesItems, whether the row is
          // selectable.
          if (context.session.getHabitat().getBuildingIds().contains(building.primaryKey)) {
            UnitAndResourceController.showExchangeResources(controller, building.getBaseName(), resourceId);
          }
          return true;
        }
        break;
      default:
        String msg = "Unexpected SubType" + sectionEvent.getItem().getType();
        AppLogger.logWarning("MarketRatesEventListener", msg, new IllegalStateException(msg));
    }
    return false;
  }
}
