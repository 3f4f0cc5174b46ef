/*
 * Shared binder for a running order row, used for both knowledge research and habitat upgrades.
 * The order's class decides where the ordered entity is found, how the sped-up state is judged and
 * which pair of icons the button uses. The rest of the binding is common. A sped-up order always
 * shows the finish icon, otherwise the speed-up icon, and the button is always enabled.
 */
package app.fortress;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatEntity;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;

import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;

/**
 * Binds a running order row: icon and name of what is ordered, the time left (or finished once
 * the row is stale) and the speedup or finish button, picked by the cell's action state.
 */
public final class OrderCellBinder {

    private OrderCellBinder() {
    }

    public static void bindOrder(PrimaryCell cell, SectionItem item, TimedHabitatOrder order, BkContext context) {
        HabitatEntity entity;
        boolean speededUp;
        int speedupIcon;
        int finishIcon;
        // Knowledge orders need the knowledge list and the research icons; any other order is
        // treated as a habitat upgrade.
        if (order instanceof KnowledgeOrder) {
            entity = ((KnowledgeOrder) order).getKnowledge(context.session.gameModel.knowledgeList);
            // Research orders take the sped-up state from isStalled, not from a duration factor.
            speededUp = ((KnowledgeOrder) order).isStalled();
            speedupIcon = R.drawable.research_speedup;
            finishIcon = R.drawable.research_finish;
        } else {
            entity = context.session.gameModel.habitatUpgradeList.getById(order.getTypeId());
            // Same rule as the upgrade section: a factor of 0.4 counts as sped up, while 0.0 and
            // 0.7 do not.
            double factor = order.getDurationFactor();
            speededUp = factor != 0.0 && factor <= 0.5;
            speedupIcon = R.drawable.build_speedup;
            finishIcon = R.drawable.build_finish;
        }
        // An entity that cannot be resolved leaves icon and name unchanged, but the time and
        // button are still set.
        if (entity != null) {
            cell.setLeftIcon(entity.getIconId(context));
            cell.setPrimaryText(entity.getName(context));
        }
        if (!item.isStale(0)) {
            cell.setSecondaryText(order.getCompleteDate().formatRemainingTime(context));
        } else {
            cell.setSecondaryText(R.string.finished);
        }
        cell.setActionState(speededUp ? DrawableStates.STATE_SPEEDEDUP.getValue() : DrawableStates.STATE_NORMAL.getValue());
        cell.setRightImageButton(speededUp ? finishIcon : speedupIcon, 0);
        cell.setRightActionEnabled(true);
    }
}
