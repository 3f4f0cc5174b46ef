/*
 * Binds ranking search results. For items built for SectionCellView, it shows a player entry (type
 * 0) or an alliance entry (type 1) as rank, name and points with an arrow on the right. The row
 * turns dark green when it belongs to the current player or the player's alliance. Items of any
 * other cell class are left unbound.
 */
package binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.pelnefen.AllianceRankingEntry;
import app.pelnefen.RankingEntry;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class RankingSearchSection extends BaseSection {

    public RankingSearchSection(@NonNull Itemized list, @NonNull BkActivity activity, @Nullable EventListener eventListener) {
        super(list, activity, eventListener);
    }

    @Override
    public void bindView(View cachedView, SectionItem item) {
        if (item.hasItemClass(SectionCellView.class)) {
            SectionCellView cell = (SectionCellView) cachedView;

            cell.setRightIcon(R.drawable.clickable_arrow);

            switch (item.getType()) {
                case 0:
                    RankingEntry entry = (RankingEntry) item.getPayload();
                    // Rank and name are joined before formatting, so the rank number also passes
                    // through the text formatter; rank 3 and name X become "3. X".
                    cell.setPrimaryText(context.getTextFormatter().format(entry.rank + ". " + entry.name));
                    cell.setSecondaryText(context.getString(R.string.xd_points, entry.points));
                    // highlight the own entry
                    if (context.session.player.hasRankingEntry()) {
                        // The ranking-entry check comes first because the player's own entry is
                        // only read when one exists.
                        if (entry.entryId == context.session.player.getRankingEntry().getId()) {
                            cell.setPrimaryTextColorRes(R.color.darkgreen);
                        }
                    }
                    break;
                case 1:
                    AllianceRankingEntry allianceEntry = (AllianceRankingEntry) item.getPayload();
                    cell.setPrimaryText(context.getTextFormatter().format(allianceEntry.rank + ". " + allianceEntry.name));
                    cell.setSecondaryText(context.getString(R.string.xd_points, allianceEntry.points));
                    // highlight the own entry
                    if (allianceEntry.id == context.session.player.getAllianceId()) {
                        cell.setPrimaryTextColorRes(R.color.darkgreen);
                    }
                    break;
                // Unknown types are logged, not thrown, so the cell keeps the arrow set above and
                // nothing else.
                default:
                    String message = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("CommonRankingSearchSection", message, new IllegalStateException(message));
            }
        }
    }

}
