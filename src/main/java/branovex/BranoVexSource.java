/*
 * Builds the row list for one page of rankings. The list holds an optional "previous" row of type
 * 0, one type-2 row per entry and an optional "next" row of type 1, with spacers between them.
 * These are the types BranoVexSection draws and LegacyRankingEventListener acts on.
 */
package branovex;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.List;

import app.pelnefen.RankingEntry;
import app.ui.section.SectionCellView;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

/**
 * Shows the rankings.
 */
public class BranoVexSource extends BaseSection {


    private List rankings;
    private int depth;

    public void populate(BkContext context) {
        items = new ArrayList<>();

        // The rankings list must be non-empty; its last entry decides whether a next row is
        // offered.
        RankingEntry lastRanking = (RankingEntry) rankings.get(rankings.size() - 1);

        // With depth 1 no previous row appears; depth 2 or more adds it at the top.
        if (depth > 1) {
            items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, null, 0));
            items.add(SectionItem.SectionItems.spacer());
        }
        for (RankingEntry entry : (List<RankingEntry>) this.rankings)
            items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, entry, 2));
        // A last entry with zero points ends the list without a next row.
        if (lastRanking.points > 0) {
            items.add(SectionItem.SectionItems.spacer());
            items.add(SectionItem.ObjectItems.ofObjectWithType(SectionCellView.class, null, 1));
            items.add(SectionItem.SectionItems.spacer());


        }
    }

    /**
     * Sets the rankings.
     *
     * @param rankings the rankings
     */
    public void setRankings(List rankings) {
        this.rankings = rankings;
    }

    /**
     * Sets the depth.
     *
     * @param depth the depth
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }


}
