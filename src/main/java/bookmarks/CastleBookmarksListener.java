/*
 * Routes taps in the castle bookmarks list to the controller. The tapped item's type picks the
 * action: type 0 castle rows react only to their right checkbox, and type 1 is the copy-links
 * button.
 */
package bookmarks;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.castlebookmarks.CastleBookmarksController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

public class CastleBookmarksListener extends BaseListener {
  private final CastleBookmarksController controller;


  public CastleBookmarksListener(CastleBookmarksController controller) {
    super(controller);
    this.controller = controller;
  }


  @Override
  public boolean handleEvent(SectionEvent event) {
    final boolean consumed;

    InteractiveCell view = (InteractiveCell) event.getView();

    boolean isSelectionEvent;

    // These type codes must match the ones HighlightedCastlesSection builds and
    // CastleBookmarksSection binds.
    switch (event.getItem().getType()) {
      case 0:
        // Checkbox changes are acted on but still reported as not consumed.
        consumed = false;
        isSelectionEvent = ((PrimaryCell) view).isRightCheckBoxEvent(event);

        // While editing, a checkbox only notifies the controller; otherwise it sets the habitat's
        // highlight to the checkbox state.
        if (controller.isEditing() && isSelectionEvent) {
          controller.onSelectionChanged();
        } else if (isSelectionEvent) {
          PublicHabitat habitat = (PublicHabitat) event.getItem().getPayload();
          controller.setHighlighted(habitat, event.isChecked());
        }
        break;
      case 1:
        consumed = view.isSelectEvent(event);
        if (consumed) {
          controller.copyCastleLinks();
        }
        break;
      default:
        consumed = false;
        String msg = "Unexpected SubType" + event.getItem().getType();
        // The exception is only logged, not thrown, so an unknown type returns false.
        AppLogger.logWarning("CastleBookmarksEventListener", msg, new IllegalStateException(msg));
    }

    return consumed;
  }
}
