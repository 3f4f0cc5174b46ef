/*
 * Builds the item list for a habitat's missions section. The list holds a header text, at most one
 * button row chosen from the counts of active and creatable orders, one timestamped row per
 * mission order in end time order, and a trailing spacer. setHabitat must be called before
 * loadSections, which reads and sorts that list, and setMissionCost supplies the cost carried by
 * the create button. getViewType maps the item types used here to cell factories.
 */
package app.habitat.ui;

import android.util.Pair;

import app.section.cell.SectionCellFactory;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.ModelObjectList;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.MissionOrderList;
import app.missions.UnitOnMissionSection;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class MissionSectionDataSource extends BaseSection {

    private MissionOrderList habitat;
    private int missionCost;

    public void setMissionCost(int missionCost) {
        this.missionCost = missionCost;
    }

    public void setHabitat(MissionOrderList habitat) {
        this.habitat = habitat;
    }

    /**
     * Types 1 and 3, the two button rows, share the button factory, and type 2, the order rows,
     * uses the spacer factory. Any other type returns null.
     */
    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 1:
            case 3:
                return SectionCellFactory.buttonFactory;
            case 2:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void loadSections(BkContext context) {
        // items is replaced rather than appended to, so each call rebuilds the whole section.
        this.items = new ArrayList<>();

        ModelObjectList missionList = context.session.gameModel.missionList;

        // section header
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.missions)));

        int recall = habitat.countActive();
        int create = habitat.countCreatable();

        // The recall button takes priority over the create button. With 2 active and 5 creatable
        // orders only the type 1 row is added. With 1 active and 2 creatable the type 3 row is
        // added, carrying the cost and the list. With fewer than 2 of each, no button appears.
        if (recall >= 2) {
            items.add(newObjectItem(1, habitat).build());
        } else if (create >= 2) {
            items.add(newObjectItem(3, Pair.create(missionCost, habitat)).build());
        }

        // The shared list is sorted in place before the loop, so the rows follow end time.
        habitat.sortByEndTime();

        // one row per mission order
        for (MissionOrder order : habitat) {
            // The cast expects findById to return a Mission for the order's mission id.
            Mission mission = (Mission) missionList.findById(order.getMissionId());
            // The order's end date in milliseconds becomes the item's timestamp.
            items.add(newObjectItem(2, new UnitOnMissionSection.MissionAndOrder(mission, order)).setTimestamp(order.getEndDate().getTime()).build());
        }

        items.add(SectionItem.SectionItems.spacer());
    }

}
