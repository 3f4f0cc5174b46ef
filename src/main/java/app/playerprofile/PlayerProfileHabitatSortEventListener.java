/*
 * Handles a tap on a sort option: it saves the chosen option through PublicHabitatSort.store and
 * then closes the picker.
 */
package app.playerprofile;

import com.dorrefen.bk.model.habitat.PublicHabitatSort;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;

import app.section.cell.InteractiveCell;

import app.util.AppLogger;

public class PlayerProfileHabitatSortEventListener extends BaseListener {
  public PlayerProfileHabitatSortEventListener(ListViewController controller) {
    super(controller);
  }

  @Override
  public boolean onSelect(SectionEvent event) {
    InteractiveCell interactiveCell;
    interactiveCell = (InteractiveCell) event.getView();
    // A select event on a type-1 row breaks out of the switch and returns true. Unknown types log
    // a warning and return false. An event that is not a select event returns false.
    if (interactiveCell.isSelectEvent(event)) {
      switch (event.getItem().getType()) {
        case 1:
          PublicHabitatSort.SortOption sortOption = (PublicHabitatSort.SortOption) event.getItem().getPayload();
          // The option is stored before the controller closes, so the choice is saved by the time
          // the picker is gone.
          PublicHabitatSort.store(context, sortOption);
          controller.close();
          break;
        default:
          String message = "Unexpected SubType" + event.getItem().getType();
          AppLogger.logWarning("PlayerProfileHabitatSortEventListener", message, new IllegalStateException(
              message));
          return false;
      }
      return true;
    }
    return false;
  }
}
