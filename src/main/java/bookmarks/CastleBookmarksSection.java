/*
 * Binds castle bookmark rows and the copy-links button to their views, choosing by item type. Each
 * castle row shows the owner's alliance icon, the habitat name, its points and owner name, and a
 * right checkbox. That checkbox is tied to one of two id sets passed in by the caller, picked by
 * whether the section is enabled.
 */
package bookmarks;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.SectionItem;
import sectionlist.ToggleSection;

import java.util.Set;

public class CastleBookmarksSection extends BaseSection {
  private final ToggleSection section;
  /**
   * Both sets are kept as passed in and are keyed by habitat id.
   */
  private final Set selectedHabitats;
  private final Set highlightedHabitats;


  public CastleBookmarksSection(ToggleSection section,
                                BkActivity activity,
                                EventListener listener,
                                Set selectedHabitats,
                                Set highlightedHabitats) {
    super(section, activity, listener);
    this.section = section;
    this.selectedHabitats = selectedHabitats;
    this.highlightedHabitats = highlightedHabitats;
  }


  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      case 0:
        PrimaryCell view0 = (PrimaryCell) view;
        PublicHabitat habitat = (PublicHabitat) item.getPayload();
        view0.setLeftIcon(context.session.player.getAllianceIcon(habitat.getPlayer()));
        view0.setPrimaryText(habitat.getName(context));
        // Example: "<points text> - <owner name>", with the points formatted through the xd_points
        // string.
        view0.setSecondaryText(
            context.getString(R.string.xd_points, habitat.getPoints()) + " - " + habitat.getPlayer().getName(context));
        // When the section is enabled the checkbox reflects selectedHabitats; otherwise it
        // reflects highlightedHabitats.
        if (section.getEnabled()) {
          view0.setRightCheckBox(selectedHabitats, habitat.getId(), true);
        } else {
          view0.setRightCheckBox(highlightedHabitats, habitat.getId(), true);
        }
        break;
      case 1:
        ButtonCell view1 = (ButtonCell) view;
        view1.setPrimaryText(R.string.copy_castle_links);
        break;
      default:
        String msg = "Unexpected SubType" + item.getType();
        // Unknown types are logged and the view is left unbound.
        AppLogger.logWarning("CastleBookmarksSection", msg, new IllegalStateException(msg));
    }
  }
}
