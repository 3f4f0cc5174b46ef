/*
 * Turns a habitat's building order list into section rows: a header text, a "finish all" row when
 * more than one order is queued, one timed row per order, and a closing line with the last order's
 * completion date. Row types 0 and 1 are the ones BuildingUpgradeCellSection binds and
 * BuildingUpgradeEventListener handles.
 */
package app.fortress;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.BuildingOrderList;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.Habitat;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class BuildingQueueSection extends BaseSection {
    private final BuildingOrderList queue;
    private final Habitat habitat;

    public BuildingQueueSection(BuildingOrderList queue, Habitat habitat) {
        this.queue = queue;
        this.habitat = habitat;
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
        case 0:
        case 1:
            return SectionCellFactory.spacerFactory;
        default:
            return null;
        }
    }

    /**
     * Rebuilds items from scratch on every call; a null or empty queue leaves an empty list.
     * habitat is read only here, for its id, and only when the queue has two or more entries.
     */
    public void buildCells(BkContext context) {
        this.items = new ArrayList<>();
        if (this.queue != null && !queue.isEmpty()) {
            this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.running_building_upgrades)));

            //"Finish all" button
            if (queue.size() > 1) {
                BuildingUpgradeCellSection.FinishAllData finishAllTag = new BuildingUpgradeCellSection.FinishAllData(
                        queue, habitat.getId(), R.drawable.build);
                SectionItem item = newObjectItem(0, finishAllTag).build();

                items.add(item);
            }

            for (BuildingQueueEntry queueEntry : queue) {
                // Each row carries its order's completion time as its timestamp.
                SectionItem item = newObjectItem(1, queueEntry).withTimestamp(queueEntry.getCompleteDate().getTime())
                        .build();
                items.add(item);
            }

            BuildingQueueEntry lastQueue = queue.last();
            if (lastQueue != null) {
                String date = lastQueue.getCompleteDate().formatDate(context);
                items.add(SectionItem.SectionItems.text(context.getString(R.string.last_upgrade_done_xs, date)));
            }
        }
    }

    public BuildingOrderList getQueue() {
        return queue;
    }
}
