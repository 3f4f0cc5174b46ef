/*
 * Builds the rows of the market rates table: one info text, then one type-0 row per resource key
 * in the building's marketRates. setUnit must be called before buildItems.
 */
package nordenix;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.section.cell.SectionCellFactory;
import app.modifier.Building;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

/**
 * Builds the items for the rates table.
 */
public class MarketRatesItems extends BaseSection {
  private Building unit;

  @Override
  public SectionCellFactory getViewType(int subType) {
    switch (subType) {
      case 0:
        return SectionCellFactory.spacerFactory;
    }
    return null;
  }

  public void buildItems(BkContext context) {
    // The capacity is one row per rate plus the info text.
    items = new ArrayList<>(unit.marketRates.size() + 1);
    items.add(SectionItem.SectionItems.infoText(context.getString(R.string.available_market_resources)));
    for (int i = 0; i < unit.marketRates.size(); ++i) {
      int resourceId = unit.marketRates.keyAt(i);
      // Recomputed for every row, but it gives the same answer for all rows of one building, so
      // either all rows are selectable or none is.
      boolean shouldActive = context.session.getHabitat().getBuildingIds().contains(unit.primaryKey);
      // The pair of building and resource id is the payload that MarketRatesSection and
      // MarketRatesEventListener unpack.
      items.add(newObjectItem(0, new Pair<Object, Object>(unit, resourceId)).withSelectable(shouldActive).build());
    }
  }

  public void setUnit(Building unit) {
    this.unit = unit;
  }
}
