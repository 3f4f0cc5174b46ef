/*
 * Builds the item list for a habitat's building overview: a header text chosen by whether the
 * habitat is a fortress, followed by one type-1 item per building id, each resolved through the
 * session's game model. The static createBuildingItem turns a building into the BuildingItem
 * payload used by both the list rows and the detail section's cost row. It works out which level
 * the next upgrade targets, taking queued orders into account, then collects that level's
 * resource, volume and duration costs and decides whether the build button may be enabled.
 */
package app.building;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatBuildings;
import com.dorrefen.bk.model.habitat.OrderList;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.modifier.Building;
import app.modifier.Trade;
import app.section.cell.SectionCellFactory;
import app.util.TimeUtils;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Subsections:
 * <ul>
 * <li>header of the building list</li>
 * <li>1: building</li>
 * </ul>
 */
public class BuildingListDataSource extends BaseSection {
    /**
     * Building ids of the habitat; loadBuildings turns each into one row.
     */
    private final HabitatBuildings buildings;
    /**
     * True only for the FORTRESS public type; it picks the header string.
     */
    private final boolean fortress;

    public BuildingListDataSource(HabitatBuildings buildings, PublicHabitat.Type.PublicType type) {
        this.buildings = buildings;
        this.fortress  = (type == PublicHabitat.Type.PublicType.FORTRESS);
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        // Type-1 rows get the spacer factory; any other type, including the header, gets null.
        switch(type) {
            case 1:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    public void loadBuildings(BkContext context) {
        // The list is replaced on each call, so calling it again rebuilds the rows from the
        // current session.
        this.items  = new ArrayList<>();
        BkSession session = context.session;
        BuildingList list = new BuildingList(buildings.size());
        // Row order follows the iteration order of buildings.
        for (final int id : buildings) {
            final Building b = (Building) session.gameModel.buildingList.getById(id);
            list.add(b);
        }
        items.add(SectionItem.SectionItems.infoText(context.getString((fortress) ? R.string.fortress_buildings : R.string.habitat_buildings)));
        for (final Building building : list) {
            items.add(newObjectItem(1, createBuildingItem(context, building)).build());
        }
    }

    /**
     * Create {@link BuildingBasicInformationSection.BuildingItem} Model class to use with {@link BuildingListSection} and {@link BuildingListEventListener}
     *
     * @param building to create item for
     *
     * @return item filled with building data and resource texts which should be displayed
     */
    public static BuildingBasicInformationSection.BuildingItem createBuildingItem(BkContext context, Building building) {
        BkSession session = context.session;
        Habitat habitat = session.getHabitat();

        BuildingOrderList orders = habitat.getBuildingOrders();
        Building queuedBuilding = null;
        // check if buildings are in production
        if (orders.size() > 0) { // check if an upgrade for this building is already in production
            OrderList buildingOrders = orders.filterByBuilding(building);
            if (!buildingOrders.isEmpty()) {
                BuildingQueueEntry buildingQueueEntry = (BuildingQueueEntry) buildingOrders.get(buildingOrders.size() - 1);
                if (building.primaryKey <= buildingQueueEntry.getTypeId()) {
                    queuedBuilding = (Building) session.gameModel.buildingList.getById(buildingQueueEntry.getTypeId());
                    if (queuedBuilding != null) {
                        queuedBuilding = queuedBuilding.getPreviousUpgrade(session.gameModel.buildingList);
                    }
                }
            }
        }
        // With no usable order, the target is getPreviousUpgrade of the building itself.
        if (queuedBuilding == null) {
            queuedBuilding = building.getPreviousUpgrade(session.gameModel.buildingList);
        }
        int buildingLevel = 0;
        int queuedBuildingId = 0;
        List resourceList = null;
        boolean canBuild = false;
        // Only a target with a non-empty cost dictionary fills level, costs, id and canBuild;
        // otherwise level and id stay 0, resourceList stays null and canBuild stays false.
        if (queuedBuilding != null && queuedBuilding.buildResourceDictionary != null && queuedBuilding.buildResourceDictionary.size() > 0) {
            buildingLevel = queuedBuilding.level;
            ModelObjectList gameResourceList = session.gameModel.gameResourceList;
            SparseIntArray buildResourceDictionary = queuedBuilding.buildResourceDictionary;
            resourceList = new ArrayList(buildResourceDictionary.size());
            // costs to upgrade the building
            Building.Evaluator evaluator = (Building.Evaluator) Building.Evaluator.create().updateFromSession(session);
            // Resource costs go in first, then volume, then duration, which is the order the
            // detail section's cost row matches against habitat resources; ids unknown to
            // gameResourceList are skipped.
            for (int j = 0; j < buildResourceDictionary.size(); ++j) {
                final int resId = buildResourceDictionary.keyAt(j);
                final int resCount = buildResourceDictionary.valueAt(j);
                final Trade r = (Trade) gameResourceList.getById(resId);
                if (r != null) {
                    final String text = String.valueOf(Building.computeRate(evaluator, resCount));
                    resourceList.add(Pair.create(r.getIconResId(context), text));
                }
            }

            // volume costs to upgrade the building
            if (queuedBuilding.volumeResource > 0 && queuedBuilding.volumeAmount > 0) {
                // Volume shows only the increase over the building it upgrades: 100 against an
                // upgradeOf building holding 60 shows 40; with no such building the full amount is
                // shown.
                Building nextBuild = (Building) session.gameModel.buildingList.getById(queuedBuilding.upgradeOf);
                int volumeAmount = queuedBuilding.volumeAmount;
                if (nextBuild != null) { // reduce volume for upgrades
                    volumeAmount -= nextBuild.volumeAmount;
                }
                final Trade r = (Trade) gameResourceList.getById(queuedBuilding.volumeResource);
                if (r != null) {
                    final String text = String.valueOf(volumeAmount);
                    resourceList.add(Pair.create(r.getIconResId(context), text));
                }
            }

            // build duration
            String text = TimeUtils.formatDuration(queuedBuilding.buildDuration * 1000);
            resourceList.add(Pair.create(R.drawable.duration, text));

            queuedBuildingId = queuedBuilding.primaryKey;
            // enable/disable the build button
            boolean hasPreviousLevel = habitat.getBuildingIds().contains(Integer.valueOf(queuedBuilding.primaryKey - 1));
            if (!hasPreviousLevel && (orders.size() <= 0 || orders.findById(queuedBuilding.upgradeOf) == null)) {
                canBuild = false;
            } else {
                canBuild = building.canBuildHere(session, habitat);
            }
        }
        // disable is computed for every building, even one with no target level, and hides the
        // build button in both sections.
        boolean disable = building.hasNoUpgradeTo() || building.isUpgradeBlocked(orders, session.gameModel.buildingList);

        return new BuildingBasicInformationSection.BuildingItem(buildingLevel, resourceList, disable, canBuild, queuedBuildingId, building);
    }
}
