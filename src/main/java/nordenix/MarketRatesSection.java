/*
 * Binds each rate row. The title and left icon come from the offered resource. Then one caption is
 * added for each entry of that resource's SparseIntArray in building.marketRates, which maps
 * another resource id to an amount. Resources not found in the game resource list are skipped,
 * both for the title and for individual captions.
 */
package nordenix;

import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import app.modifier.Building;
import app.modifier.Trade;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class MarketRatesSection extends BaseSection {
  public MarketRatesSection(Itemized itemized, BkActivity parent, EventListener listener) {
    super(itemized, parent, listener);
  }

  @Override
  public void bindView(View view, SectionItem item) {
    switch (item.getType()) {
      case 0:
        PrimaryCell cell = (PrimaryCell) view;
        Pair<Building, Integer> payload = (Pair<Building, Integer>) item.getPayload();
        Building building = payload.first;
        int resourceId = payload.second;
        Trade resource = (Trade) context.session.gameModel.gameResourceList.findById(resourceId);
        if (resource != null) {
          cell.setPrimaryText(resource.getName(context));
          cell.setLeftIcon(resource.getIconResId(context));
        }
        // The row's resource id is a key taken from this same map in MarketRatesItems, which the
        // unchecked loop below relies on to find an entry.
        SparseIntArray sparseIntArray = (SparseIntArray) building.marketRates.get(resourceId);
        for (int i = 0; i < sparseIntArray.size(); ++i) {
          int resourceId2 = sparseIntArray.keyAt(i);
          // An entry with key 3 and value 4 gives the caption "1 : 4", shown with resource 3's
          // icon.
          String price = "1 : " + sparseIntArray.valueAt(i);
          Trade resource2 = (Trade) context.session.gameModel.gameResourceList.findById(resourceId2);
          if (resource2 != null) {
            cell.addCaption(resource2.getIconResId(context), price);
          }
        }
        break;
      default:
        String msg = "Unexpected SubType" + item.getType();
        AppLogger.logWarning("MarketRatesSection", msg, new IllegalStateException(msg));
    }
  }
}
