/*
 * Builds the single button row of the restock section. Its payload pairs the habitat with its
 * restock date. setHabitat must be called before buildItems.
 */
package nordenix;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class MarketRestockItems extends BaseSection {
  private Habitat habitat;

  @Override
  public SectionCellFactory getViewType(int subType) {
    switch (subType) {
      case 0:
        return SectionCellFactory.buttonFactory;
    }
    return null;
  }

  public void buildItems(BkContext context) {
    items = new ArrayList<>(1);
    BkDeviceDate restockedAt = habitat.getRestockDate();
    SectionItem.SectionItemBuilder builder = newObjectItem(0, Pair.<Object, Object>create(habitat, restockedAt));
    // The date's time is attached only while it lies in the future; a past or null date adds none.
    if (restockedAt != null && restockedAt.after(BkDeviceDate.now())) {
      builder.withTime(restockedAt.getTime());
    }
    items.add(builder.build());
  }

  public void setHabitat(Habitat habitat) {
    this.habitat = habitat;
  }
}
