/*
 * Builds the flat item list for the world picker from three groups in the context: connected,
 * recommended and more worlds, in that order. Each group that is not empty adds an info-text
 * header and then one type-0 item per world. Each world item carries its PlayerProfile and, when a
 * vacation applies, a time. Every call to loadWorlds replaces the list.
 */
package app.fenravo;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.pelnefen.PlayerProfile;
import app.section.cell.SectionCellFactory;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class WorldSelectionDataSource extends BaseSection {

  /**
   * If all three groups are empty, the result is an empty list with no headers.
   */
  public void loadWorlds(BkContext context) {
    items = new ArrayList<>();

    if (!context.worlds.connectedWorlds.isEmpty()) {
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.connected_worlds)));
      for (PlayerProfile world : context.worlds.connectedWorlds) {
        addWorldEntry(world);
      }
    }
    if (!context.worlds.recommendedWorlds.isEmpty()) {
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.recommended_worlds)));
      for (PlayerProfile world : context.worlds.recommendedWorlds) {
        addWorldEntry(world);
      }
    }
    if (!context.worlds.moreWorlds.isEmpty()) {
      items.add(SectionItem.SectionItems.infoText(context
          .getString(R.string.more_worlds)));
      for (PlayerProfile world : context.worlds.moreWorlds) {
        addWorldEntry(world);
      }
    }
  }

  private void addWorldEntry(PlayerProfile world) {
    // An upcoming vacation is checked first, so it takes priority and its start time is attached.
    // Otherwise an ongoing vacation attaches its end time. A world with neither gets no time at
    // all.
    SectionItem.Builder builder = newObjectItem(0, world);
    if (world.isVacationUpcoming()) {
      builder.withTime(world.vacationStart.getTime());
    } else if (world.isOnVacation()) {
      builder.withTime(world.vacationEnd.getTime());
    }
    items.add(builder.build());
  }

  /**
   * Only type 0 maps to a factory. Every other type returns null.
   */
  @Override
  public SectionCellFactory getViewType(int viewType) {
    switch (viewType) {
      case 0:
        return SectionCellFactory.spacerFactory;
      default:
        return null;
    }
  }

}
