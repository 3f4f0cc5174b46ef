/*
 * Rebuilds the section's items from the session's building list, adding one type 0 row that wraps
 * each building whose level is exactly 1. Every call replaces the previous list instead of
 * appending to it. getViewType maps type 0 to the spacer cell factory and every other type to
 * null, and entries keep the building list's order.
 */
package select;

import com.dorrefen.bk.BkContext;

import app.modifier.Building;
import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;

/**
 * The buildings a mass upgrade can be chosen for: one row (type 0) per building, at its first
 * level.
 */
public class BuildingSelection extends BaseSection {

    /** The payload of a row. */
    public static class Entry {
        public final Building building;

        public Entry(Building building) {
            this.building = building;
        }
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        return type == 0 ? SectionCellFactory.spacerFactory : null;
    }

    public void loadBuildings(BkContext context) {
        items = new ArrayList<>();
        for (Object o : context.session.gameModel.buildingList) {
            Building building = (Building) o;
            if (building.level == 1) {
                items.add(newObjectItem(0, new Entry(building)).build());
            }
        }
    }
}
