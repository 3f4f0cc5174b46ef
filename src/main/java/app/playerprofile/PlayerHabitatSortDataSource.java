/*
 * Lists every habitat sort option as a type-1 item, in the enum's declaration order. The list is
 * rebuilt on each call.
 */
package app.playerprofile;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;

import app.section.cell.SectionCellFactory;

import sectionlist.BaseSection;

import java.util.ArrayList;

public class PlayerHabitatSortDataSource extends BaseSection {

  @Override
  public SectionCellFactory getViewType(int type) {
    switch (type) {
      case 1:
        return SectionCellFactory.spacerFactory;
      default:
        return null;
    }
  }

  public void loadSortOptions(BkContext context) {
    PublicHabitatSort.SortOption[] values = PublicHabitatSort.SortOption.values();
    // Sized to the number of enum values, since exactly one item is added per option.
    items = new ArrayList<>(values.length);
    for (PublicHabitatSort.SortOption option : values) {
      items.add(newObjectItem(1, option).build());
    }
  }
}
