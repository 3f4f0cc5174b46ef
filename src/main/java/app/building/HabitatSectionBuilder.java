/*
 * Builds the ordered item list for the habitat info section, keyed by the subtype constants that
 * HabitatNameSection and HabitatEventListener also switch on. The conquest-points row always comes
 * first and the rename row always comes last. Between them go an artifacts row when artifacts are
 * enabled, and silver and exchange rows when the session's feature toggle is on.
 */
package app.building;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.Player;

import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;

import java.util.ArrayList;
import java.util.List;

public class HabitatSectionBuilder extends BaseSection {

  public static final int SUB_TYPE_MULTI_HABITAT_CONTROLLER = 0;
  public static final int SUB_TYPE_INFO = 1;
  public static final int SUB_TYPE_POPULATION = 2;
  public static final int SUB_TYPE_SILVER = 3;
  public static final int SUB_TYPE_HABITAT_NAME = 4;

  /**
   * Supplies the exchange rates; must be set before buildSections runs with the feature toggle on.
   */
  private Building resources;

  @Override public SectionCellFactory getViewType(int subType) {
    // All five subtypes share the spacer factory; any other subtype yields null.
    if (subType == SUB_TYPE_MULTI_HABITAT_CONTROLLER || subType == SUB_TYPE_INFO || subType == SUB_TYPE_POPULATION || subType == SUB_TYPE_SILVER || subType == SUB_TYPE_HABITAT_NAME) {
      return SectionCellFactory.spacerFactory;
    }
    return null;
  }

  public void buildSections(BkContext context) {
    // Replaces the whole list on each call rather than appending.
    items = new ArrayList<>();
    items.add(newObjectItem(SUB_TYPE_MULTI_HABITAT_CONTROLLER, null).build());
    if (context.isArtifactsEnabled()) {
      items.add(newObjectItem(SUB_TYPE_INFO, null).build());
    }
    if (context.session.isFeatureToggleEnabled()) {
      Player player = context.session.player;
      int currentCount = player.getSilver();
      int maxCount = player.getSilverLimit();
      // Marked disabled when silver is at or above its limit.
      items.add(newObjectItem(SUB_TYPE_POPULATION, null).setDisabled(currentCount >= maxCount).build());
      items.add(newObjectItem(SUB_TYPE_SILVER, resources.conquestPointsRates).build());
    }
    items.add(newObjectItem(SUB_TYPE_HABITAT_NAME, context.session.getCurrentHabitat().getName(context)).build());
  }

  public void setResources(Building resources) {
    this.resources = resources;
  }
}
