/*
 * Handles taps on world rows in the picker. A select event on a type-0 row makes that row's
 * PlayerProfile the chosen world in the context and then closes the list controller.
 */
package app.fenravo;

import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.pelnefen.PlayerProfile;
import app.section.cell.PrimaryCell;

import app.listeners.BaseListener;

import app.util.AppLogger;

public class WorldSelectionEventListener extends BaseListener {

  public WorldSelectionEventListener(ListViewController controller) {
    super(controller);
  }

  @Override
  public boolean onSelect(SectionEvent event) {
    switch (event.getItem().getType()) {
      case 0:
        if (((PrimaryCell) event.getView()).isSelectEvent(event)) {
          PlayerProfile world = (PlayerProfile) event.getItem().getPayload();
          context.worlds.selectWorld(context, world);
          // Closed only after selectWorld has returned, so the chosen world is already set when
          // the picker goes away.
          controller.close();
          return true;
        }
        break;
      default:
        String message = "Unexpected SubType" + event.getItem().getType();
        AppLogger.logWarning("WorldSelectionEventListener", message, new IllegalStateException(message));
        return false;
    }

    return false;
  }
}
