/*
 * Binds the rows of a ranking-category list: each type-1 row shows a RankCategory payload in a
 * PrimaryCell with its name, its icon, and either its current quantifier and position or a bare
 * arrow. It uses the constructor without a command handler, so starting and stopping the section
 * posts no refresh.
 */
package binding;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.ranking.RankTabDelegate;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class RankCategorySection extends BaseSection {
    public RankCategorySection(Itemized list, BkActivity activity, EventListener eventListener) {
        super(list, activity, eventListener);
    }

    @Override
    public void bindView(View cachedView, SectionItem item) {
        switch (item.getType()) {
            case 1:
                PrimaryCell cell = (PrimaryCell) cachedView;
                RankCategory rankCategory = (RankCategory) item.getPayload();
                cell.setPrimaryText(rankCategory.getDisplayName(context));
                cell.setLeftIcon(rankCategory.getIconResId());
                // Both conditions must hold for the ranked layout. With rank.quantifier 5 and
                // rank.row 12, the right side reads 5 beside the arrow and the secondary line is
                // the position string filled with 12. A missing rank or a quantifier of 0 falls to
                // the else branch.
                if (rankCategory.rank != null && rankCategory.rank.quantifier > 0) {
                    cell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(rankCategory.rank.quantifier));
                    cell.setSecondaryText(context.getString(R.string.position_xd, rankCategory.rank.row));
                } else {
                    cell.setRightIcon(R.drawable.clickable_arrow);
                    // Only categories whose default rank type equals the rookie-points id get the
                    // check-new-players hint; the others get no secondary text from this method.
                    if (rankCategory.defaultRankType.equals(RankTabDelegate.SupportedRankType.PLAYER_ROOKIE_POINTS.getId()))
                        cell.setSecondaryText(context.getString(R.string.check_new_players));
                }
                break;
            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("RankCategorySection", message, new IllegalStateException(message));
        }
    }
}
