/*
 * Builds the list of a player's habitats. setPlayer and setSortOption must both be called before
 * loadHabitats, because it reads both fields without a null check. A player with no habitats gets
 * a single spacer item. With two or more habitats, a sort-options row and a settled-only toggle
 * come first. The habitats then follow, ordered by a comparator from the sort option.
 */
package app.playerprofile;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitatSort;

import app.section.cell.SectionCellFactory;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class PlayerHabitatDataSource extends BaseSection {
  /**
   * Item type codes shared with the habitat event listener, which switches on the same values 0, 1
   * and 2.
   */
  private static final int HABITAT = 0;
  private static final int SORT_OPTIONS = 1;
  private static final int ONLY_SHOW_SETTLED = 2;

  private PublicPlayer player;
  private PublicHabitatSort.SortOption sortOption;

  /**
   * Habitat rows use the spacer factory and both control rows use the button factory. Any other
   * type returns null.
   */
  @Override
  public SectionCellFactory getViewType(int type) {
    switch (type) {
      case HABITAT:
        return SectionCellFactory.spacerFactory;
      case SORT_OPTIONS:
      case ONLY_SHOW_SETTLED:
        return SectionCellFactory.buttonFactory;
      default:
        return null;
    }
  }

  public void loadHabitats(BkContext context) {
    items = new ArrayList<>();

    // An empty map returns early, before the controls are added, so no sort or toggle rows appear.
    if (player.getHabitatMap().isEmpty()) {
      items.add(SectionItem.SectionItems.spacer());
      return;
    }

    HabitatMap habitats = player.getHabitatMap();

    // With exactly one habitat, there are no control rows and only that habitat is listed.
    if (habitats.size() > 1) {
      items.add(newObjectItem(SORT_OPTIONS, sortOption).build());
      // The toggle row's payload is the boolean from isToggled(), boxed as a Boolean.
      items.add(newObjectItem(ONLY_SHOW_SETTLED, sortOption.isToggled()).build());
    }

    for (PublicHabitat habitat : habitats
        .sortedHabitats(sortOption.createComparator(context))) {
      items.add(newObjectItem(HABITAT, habitat).build());
    }
  }

  public void setPlayer(PublicPlayer player) {
    this.player = player;
  }

  public void setSortOption(PublicHabitatSort.SortOption sortOption) {
    this.sortOption = sortOption;
  }
}
