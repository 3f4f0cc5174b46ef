/*
 * Builds the rows of a mission detail page for the mission given to setMission, for
 * MissionDetailEventListener to handle. buildSections always starts from a new empty list and adds
 * nothing when no mission is set. Otherwise it adds fixed rows of types 0, 1 and 2, a type 8 row
 * when the current habitat has an order for the mission, an artifact note, and one caption row for
 * each non-empty requirement or output table. Every row is created as not selectable.
 */
package app.missions;

import android.util.Pair;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.habitat.MissionOrder;

import app.section.cell.SectionCellFactory;
import app.util.ArrayUtils;
import sectionlist.BaseSection;

import java.util.ArrayList;

public class MissionDetailSection extends BaseSection {

    private Mission mission;

    /**
     * Exact comparison with 1.0; any other factor, even one that differs only by rounding, counts
     * as non-standard.
     */
    private boolean hasStandardVariance() {
        return mission.unitProductionVariance == 1.0d;
    }

    @Override
    public SectionCellFactory getViewType(int sectionId) {
        switch (sectionId) {
            case 0:
            case 2:
            case 7:
            case 8:
                return SectionCellFactory.spacerFactory;
            case 1:
                return SectionCellFactory.descriptionFactory;
            case 3:
            case 4:
            case 5:
            case 6:
                return SectionCellFactory.captionFactory;
            default:
                return null;
        }
    }

    public void buildSections(BkContext context) {
        items = new ArrayList<>();

        Mission mission = this.mission;
        if (mission != null) {
            items.add(newObjectItem(0, mission)
                    .withSelectable(false).build());
            items.add(newObjectItem(1, context.getString(mission.getDescriptionId(context)))
                    .withSelectable(false).build());

            {
                // Adds a type 8 row only when the current habitat has an order for this mission,
                // and uses the order's end date as the row time.
                MissionOrder order = (MissionOrder) context.session.getHabitat()
                        .getMissionOrders().findById(mission.primaryKey);
                if (order != null) {
                    items.add(newObjectItem(8,
                            new UnitOnMissionSection.MissionAndOrder(mission, order))
                            .withSelectable(false).withTime(order.getEndDate().getTime()).build());
                }
            }

            items.add(newObjectItem(2, mission)
                    .withSelectable(false).build());

            if (mission.canProduceArtifacts()) {
                String message = context.getString(R.string.can_produce_artifacts);
                items.add(newObjectItem(7, message)
                        .withSelectable(false).build());
            }

            SparseIntArray buildReq = mission.buildResourceDictionary;
            if (buildReq != null && buildReq.size() > 0) {
                // Each caption row pairs the mission with the key array taken from its table; a
                // null or empty table adds no row.
                int[] unitIds = ArrayUtils.keysToArray(mission.buildResourceDictionary);
                items.add(newObjectItem(3,
                        Pair.create(mission, unitIds)).withSelectable(false).build());
            }

            SparseIntArray unitCon = mission.unitConsumption;
            if (unitCon != null && unitCon.size() > 0) {
                int[] unitIds = ArrayUtils.keysToArray(mission.unitConsumption);
                items.add(newObjectItem(4,
                        Pair.create(mission, unitIds)).withSelectable(false).build());
            }

            SparseIntArray resProd = mission.resourceProduction;
            if (resProd != null && resProd.size() > 0) {
                int[] resourceIds = ArrayUtils.keysToArray(mission.resourceProduction);
                items.add(newObjectItem(5,
                        Pair.create(mission, resourceIds)).withSelectable(false).build());
            }

            SparseIntArray unitProd = mission.unitProduction;
            // A mission whose variance is exactly 1.0 shows no unit production row, even when its
            // table is not empty.
            if (unitProd != null && unitProd.size() > 0 && !this.hasStandardVariance()) {
                int[] unitIds = ArrayUtils.keysToArray(mission.unitProduction);
                items.add(newObjectItem(6,
                        Pair.create(mission, unitIds)).withSelectable(false).build());
            }
        }
    }

    public void setMission(Mission mission) {
        this.mission = mission;
    }

}
