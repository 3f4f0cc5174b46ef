/*
 * Binds the rows of a ranking page. Types 1 and 2 are ButtonCells, each labelled with its own
 * fixed character. Type 3 is a PrimaryCell describing one RankEntry under the RankTabDelegate of
 * the active tab, and both travel together in the row's Pair payload. The colour, arrow and icon
 * are all chosen from the entry's rankId.
 */
package binding;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.ranking.RankTabDelegate;

import app.ranking.RankEntry;
import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class RankSection extends BaseSection {
    public RankSection(Itemized list, BkActivity activity, EventListener eventListener) {
        super(list, activity, eventListener);
    }

    @Override
    public void bindView(View cachedView, SectionItem item) {
        switch (item.getType()) {
            case 1:
                ButtonCell buttonCell = (ButtonCell) cachedView;
                buttonCell.setPrimaryText(String.valueOf('\u25B2'));
                break;

            case 2:
                buttonCell = (ButtonCell) cachedView;
                buttonCell.setPrimaryText(String.valueOf('\u25BC'));
                break;

            case 3:
                PrimaryCell cell = (PrimaryCell) cachedView;
                Pair<RankEntry, RankTabDelegate> pair = (Pair<RankEntry, RankTabDelegate>) item.getPayload();
                RankEntry rankEntry = pair.first;
                RankTabDelegate activeTabDelegate = pair.second;
                String primaryText;
                String nameFromEntry = rankEntry.name;
                if (nameFromEntry != null) {
                    primaryText = context.getTextFormatter().format(nameFromEntry).toString();
                } else {
                    primaryText = context.getString(R.string.no_alliance);
                }
                // The row number is always prefixed, so an entry with row 4 and no name reads "4.
                // " followed by the no-alliance string.
                primaryText = rankEntry.row + ". " + primaryText;
                cell.setPrimaryText(primaryText);
                // A rankId of -1 greys the text. Otherwise the category id is checked before the
                // subject id, so if both equal the rankId the text turns dark green. When neither
                // matches, this method sets no colour at all.
                if (rankEntry.rankId == -1) {
                    cell.setPrimaryTextColorRes(R.color.text_grey);
                } else if (rankEntry.rankId == activeTabDelegate.getCategoryId()) {
                    cell.setPrimaryTextColorRes(R.color.darkgreen);
                } else if (rankEntry.rankId == activeTabDelegate.getSubjectId())
                    cell.setPrimaryTextColorRes(R.color.red);

                cell.setSecondaryText(activeTabDelegate.formatRank(context, rankEntry.quantifier));

                // Only entries with a real id (not -1) get the arrow, while the left icon is
                // resolved for every entry, including -1.
                if (rankEntry.rankId != -1) {
                    cell.setRightIcon(R.drawable.clickable_arrow);
                }
                cell.setLeftIcon(activeTabDelegate.getSubjectType().resolveSubjectId(context, rankEntry.rankId));
                break;

            default:
                String message = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("RankSection", message, new IllegalStateException(message));
                break;

        }
    }
}
