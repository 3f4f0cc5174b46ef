/*
 * Builds the item list for the fortress upgrade area: it asks the habitat for an upgrade matching
 * the given building ids and, when one exists, adds a header and a type-1 link item wrapping it in
 * a HabitatUpgradeCellHelper. setHabitat and setBuildingIds must be called before loadUpgrades,
 * since it calls findUpgrade on the habitat.
 */
package app.building;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.HabitatUpgradeCellHelper;
import com.dorrefen.bk.model.habitat.Habitat;

import app.modifier.Colonization;
import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

/**
 * Subsections:
 * <ul>
 * <li>0: Headline cell</li>
 * <li>1: Upgrade link cell</li>
 * </ul>
 */
public class HabitatUpgradeDataSource extends BaseSection {
    private int[] buildingIds;
    private Habitat habitat;

    @Override
    public SectionCellFactory getViewType(int type) {
        switch(type) {
            // The header type returns null like any unknown type; only type 1 gets the spacer
            // factory.
            case 0:
                return null;
            case 1:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void loadUpgrades(BkContext context) {
        // The list is replaced on each call; with no upgrade found it stays empty, so no header or
        // link is shown.
        this.items = new ArrayList<SectionItem>(2);

        Colonization colonization = habitat.findUpgrade(context.session.gameModel, buildingIds);
        if (colonization != null) {
            items.add(SectionItem.SectionItems.infoText(context.getString(R.string.fortress)));
            items.add(newObjectItem(1, new HabitatUpgradeCellHelper(context, habitat, colonization)).build());
        }
    }

    public void setHabitat(Habitat habitat) {
        this.habitat = habitat;
    }

    public void setBuildingIds(int[] buildingIds) {
        this.buildingIds = buildingIds;
    }
}
