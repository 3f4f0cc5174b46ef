/*
 * Binds the restock row with a fixed icon, label and info icon. While the habitat's restock date
 * lies in the future, the row is disabled and not selectable. Otherwise habitat.canRestock()
 * decides both.
 */
package nordenix;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;

import binding.BaseSection;
import app.section.cell.ButtonCell;
import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class MarketRestockSection extends BaseSection {
  public MarketRestockSection(Itemized itemized, BkActivity parent, EventListener listener, SectionCommandHandler commandHandler) {
    super(itemized, parent, listener, commandHandler);
  }

  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      case 0:
        final ButtonCell cell = (ButtonCell) view;

        cell.setLeftIcon(R.drawable.restock_resources);
        cell.setPrimaryText(R.string.fill_resource_stock);
        cell.setRightIcon(R.drawable.info_icon);

        Pair<Habitat, BkDeviceDate> payload = (Pair<Habitat, BkDeviceDate>) item.getPayload();
        Habitat habitat = payload.first;
        BkDeviceDate date = payload.second;
        if (date != null && date.after(BkDeviceDate.now())) {
          // The remaining-time text is written only when the item is not stale.
          if (!item.isStale(0)) {
            cell.setSecondaryText(date.formatRemaining(context));
            cell.leftAlign();
          }
          cell.setEnabled(false);
          // Selectability is turned off along with the cell's enabled state.
          item.setSelectable(false);
        } else {
          boolean canBeRestocked = habitat.canRestock();
          cell.setEnabled(canBeRestocked);
          item.setSelectable(canBeRestocked);
        }
        // Set last in both branches, so the info icon stays enabled even when the row is disabled,
        // and MarketRestockEventListener can still open the FAQ.
        cell.setRightIconEnabled(true);
        break;
      default:
        String msg = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("MarketRestockSection", msg, new IllegalStateException(msg));
    }
  }
}
