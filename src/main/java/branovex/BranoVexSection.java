/*
 * Binds ranking list rows into SectionCellView cells by type code: 0 draws an up arrow, 1 a down
 * arrow and 2 a ranking entry with its rank, name and scores, the same codes BranoVexSource
 * assigns. The showPoints flag picks which rank and score lead an entry, and the signed-in
 * player's alliance decides its text colour and right icon. Items whose class is not
 * SectionCellView are skipped.
 */
package branovex;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.pelnefen.RankingEntry;
import app.ui.section.SectionCellView;
import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class BranoVexSection extends BaseSection {

    /**
     * When true, an entry leads with its average rank and average points and shows total points in
     * brackets; when false, it leads with rank and points and shows the average in brackets.
     */
    private final boolean showPoints;
    private int highlightRank;

    public BranoVexSection(Itemized items, BkActivity context, boolean showPoints, int rankTohighlight, EventListener listener) {
        super(items, context, listener);
        this.showPoints = showPoints;
        this.highlightRank = rankTohighlight;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        if (item.hasItemClass(SectionCellView.class)) {
            SectionCellView cell = (SectionCellView) view;
            switch (item.getType()) {
                case 0:
                    cell.setCenteredIcon(android.R.drawable.arrow_up_float);
                    return;
                case 1:
                    cell.setCenteredIcon(android.R.drawable.arrow_down_float);
                    return;
                case 2:

                    RankingEntry entry = (RankingEntry) item.getPayload();
                    String entryText;
                    if (showPoints) {
                        // For example, rankAverage 3 and name Foo give "3. Foo" before the text
                        // formatter runs.
                        cell.setPrimaryText(context.getTextFormatter().format(entry.rankAverage + ". " + entry.name));
                        entryText = context.getString(R.string.xd_average, entry.pointsAverage);
                        cell.setSecondaryText(entryText + " (" + context.getString(R.string.xd_points, entry.points) + ")");
                    } else {
                        cell.setPrimaryText(context.getTextFormatter().format(entry.rank + ". " + entry.name));
                        entryText = context.getString(R.string.xd_points, entry.points);
                        cell.setSecondaryText(entryText + " (" + context.getString(R.string.xd_average, entry.pointsAverage) + ")");
                    }

                    // Relation colours and the diplomacy icon are used only for a positive
                    // alliance id. The own alliance is checked first and so gets green over the
                    // red highlight, which means highlightRank only marks other entries.
                    if (context.session.player.getAlliance().getId() > 0) {
                        int allianceId = context.session.player.getAlliance().getId();
                        if (entry.entryId == allianceId)
                            cell.setPrimaryTextColorRes(R.color.darkgreen);
                        else if (entry.entryId == highlightRank)
                            cell.setPrimaryTextColorRes(R.color.red);
                        else
                            cell.setPrimaryTextColorRes(R.color.text_black);

                        cell.setRightIcon(context.session.player.getDiplomacyIcon(entry.entryId, 0));
                    } else {
                        cell.setPrimaryTextColorRes(R.color.text_black);
                        cell.setRightIcon(R.drawable.alliance_neutral);
                    }
                    // The entry is kept as the view's tag so code holding the view can get the
                    // bound entry back.
                    view.setTag(entry);
                    return;
                default:
                    String msg = "Unexpected SubType" + item.getType();
                    // Unknown types are logged with an exception for the stack trace but not
                    // thrown, so the cell keeps whatever it showed before.
                    AppLogger.logWarning(
                            "AllianceBranoVexSection", msg,
                            new IllegalStateException(msg));
                    break;
            }
        }
    }
}
