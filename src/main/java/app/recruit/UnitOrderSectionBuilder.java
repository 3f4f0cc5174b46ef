/*
 * Turns a habitat's unit order list into the items of the order screen. The items are a header, a
 * finish-all row when there are at least two orders, one row per order timed by its completion
 * date, and a closing text with the last order's completion. setUnitOrders must be called before
 * buildSections, which rebuilds the whole list on each call; setSlotCount supplies the number
 * carried with the finish-all row.
 */
package app.recruit;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.model.habitat.UnitOrderList;

import app.section.cell.SectionCellFactory;
import app.util.AppLogger;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Date;

public class UnitOrderSectionBuilder extends BaseSection {

    private int slotCount;
    private UnitOrderList unitOrders;

    @Override
    public SectionCellFactory getViewType(int id) {
        switch(id) {
            case 0:
            case 1:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void buildSections(BkContext context) {
        items = new ArrayList<>();
        // An empty order list yields no items at all; three orders give a header, the finish-all
        // row, three order rows and the last-recruitment text, six items in all.
        if (unitOrders.size() > 0) {
            items.add(SectionItem.TextFactory.newInfoTextItem(context.getString(R.string.unit_orders)));

            if (unitOrders.size() > 1) {
                Pair<Integer, UnitOrderList> all = new Pair<>(slotCount, unitOrders);
                items.add(newObjectItem(0, all).build());
            }

            for (UnitOrder order : unitOrders) {
                // Null entries are skipped; an order without a completion date still gets a row,
                // only without a time, and an error is logged.
                if (order == null) continue;
                Date completeDate = order.getCompleteDate();
                SectionItem.SectionItemBuilder builder = super.newObjectItem(1, order);
                if (completeDate != null) {
                    builder.withTime(completeDate.getTime());
                }
                else {
                    AppLogger.logError(UnitOrderSectionBuilder.class.getName(), "completion date of unitOrder is null", new NullPointerException("completion date of unitOrder is null"));
                }
                items.add(builder.build());
            }

            UnitOrder lastUnitOrder = unitOrders.last();
            if (lastUnitOrder != null && lastUnitOrder.getCompleteDate() != null) {
                // The last-recruitment row is shown only when the last order has a completion
                // date, like the time in the loop above.
                String text = lastUnitOrder.getCompleteDate().toDisplayString(context);
                items.add(SectionItem.TextFactory.text(context.getString(R.string.last_recruitment_done_xs, text)));
            }
        }
    }

    public void setUnitOrders(UnitOrderList unitOrders) {
        this.unitOrders = unitOrders;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }
}
