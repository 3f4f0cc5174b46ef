/*
 * Handles taps in the habitat list. A habitat row opens that habitat, and the sort row shows the
 * sort picker. The settled-only row flips the Boolean in the ValueHolder shared through the
 * constructor and then announces an update under the controller's key.
 */
package app.playerprofile;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.habitat.PlayerProfileHabitatSortController;

import app.listeners.BaseListener;

import app.section.cell.InteractiveCell;

import app.util.AppLogger;

import sectionlist.ValueHolder;

public class PlayerProfileHabitatEventListener extends BaseListener {

  private final ValueHolder valueHolder;

  public PlayerProfileHabitatEventListener(ListViewController controller, ValueHolder valueHolder) {
    super(controller);
    this.valueHolder = valueHolder;
  }

  @Override
  public boolean onSelect(SectionEvent event) {
    InteractiveCell interactiveCell;
    // Every row is cast to InteractiveCell. An event that is not a select event returns false
    // before the type is checked, so it is never logged.
    interactiveCell = (InteractiveCell) event.getView();
    if (interactiveCell.isSelectEvent(event)) {
      switch (event.getItem().getType()) {
        case 0:
          PublicHabitat habitat = (PublicHabitat) event.getItem().getPayload();
          controller.openHabitat(habitat);
          return true;
        case 1:
          PlayerProfileHabitatSortController.show(controller);
          return true;
        case 2:
          // The holder must already hold a non-null Boolean, or the unboxing throws. For example,
          // true becomes false. The update notice comes only after the new value is stored.
          valueHolder.setValue(!(Boolean) valueHolder.getValue());
          Controller.notifyUpdate(context,
              controller.getUpdateKey());
          return true;
        default:
          String message = "Unexpected SubType" + event.getItem().getType();
          AppLogger.logWarning("PlayerProfileHabitatEventListener", message, new IllegalStateException(message));
          return false;
      }
    }
    return false;
  }
}
