/*
 * Binds SectionCellView rows for unit sections. Type 1 shows a game resource's icon and name with
 * the item's payload as its amount. Type 2 shows a unit type's icon, name and count beside a
 * clickable arrow. Any other type is logged as a warning, and items whose class is not
 * SectionCellView are left untouched.
 */
package app.habitat.ui;

import android.util.Pair;
import android.view.View;

import binding.BaseSectionAdapter;
import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import app.util.AppLogger;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.ui.section.SectionCellView;

public class UnitSectionAdapter extends BaseSectionAdapter {

    public UnitSectionAdapter(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }

    @Override
    public void bindView(View v, SectionItem item) {
        if (item.hasItemClass(SectionCellView.class)) {
            SectionCellView view = (SectionCellView) v;
            switch (item.getType()) {
                case 1: // resource amount row
                    // Index size minus 2 picks the second to last resource; with 6 resources that
                    // is index 4. This requires at least two resources in the list.
                    GameResourceList resourceList = context.session.gameModel.gameResourceList;
                    // shows the second to last game resource
                    view.setLeftIcon(resourceList.get(resourceList.size() - 2).getIconResId(context));
                    view.setPrimaryText(resourceList.get(resourceList.size() - 2).getName(context));
                    // The payload goes through String.valueOf, so an Integer amount of 350 is
                    // shown as "350".
                    view.setSecondaryText(String.valueOf(item.getPayload()));
                    break;
                case 2:
                    Object pay = item.getPayload();
                    // A payload that is not a Pair is skipped and leaves the view unchanged. The
                    // unchecked cast expects Pair<GameUnit, Integer>, and the count is unboxed
                    // into an int.
                    if (pay instanceof Pair) {
                        Pair<GameUnit, Integer> payload = (Pair<GameUnit, Integer>) pay;
                        GameUnit unitType = payload.first;
                        int unitCount = payload.second;
                        view.setLeftIcon(unitType.getIcon(context));
                        view.setPrimaryText(unitType.getName(context));
                        view.setRightIconWithText(R.drawable.clickable_arrow, String.valueOf(unitCount));
                    }
                    break;
                default:
                    // The warning carries a new exception so the log gets a stack trace, and
                    // binding goes on without changing the view.
                    final String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("UnitSection", message, new IllegalStateException(message));
                    break;
            }
        }
    }
}
