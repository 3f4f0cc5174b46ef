/*
 * Lists search results: exact hits as type 0 items and partial hits as type 1 items, both shown
 * with SectionCellView. When both lists are null or empty, it shows one text line. Items are made
 * through ObjectItems, so no view-type mapping is needed here.
 */
package sectionlist;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.pelnefen.AllianceRankingEntry;
import app.pelnefen.RankingEntry;
import app.ui.section.SectionCellView;

import java.util.ArrayList;
import java.util.List;

public class SearchSection extends BaseSection {
    private List exactHits;
    private List partialHits;

    public SearchSection() {

    }

    public void build(BkContext context) {
        items = new ArrayList<>();
        if (exactHits != null) {
            for (Object hit : exactHits) {
                // Each exact hit must be a RankingEntry, or the cast throws.
                RankingEntry entry = (RankingEntry)hit;
                items.add(
                        SectionItem.ObjectItems.ofObject(
                                SectionCellView.class,
                                entry
                        ).withType(0).build()
                );
            }
        }
        if (partialHits != null) {
            // Unchecked cast: elements of partialHits must be AllianceRankingEntry, or the loop
            // throws ClassCastException.
            for (AllianceRankingEntry entry : (List<AllianceRankingEntry>)partialHits) {
                items.add(
                        SectionItem.ObjectItems.ofObject(
                                SectionCellView.class,
                                entry
                        ).withType(1).build()
                );
            }
        }
        // The list is empty here only when neither input added anything.
        if (items.isEmpty()) {
            items.add(SectionItem.SectionItems.text(context.getString(R.string.search_no_hits)));
        }
    }

    public void setExactHits(List hits) {
        this.exactHits = hits;
    }

    public void setPartialHits(List hits) {
        this.partialHits = hits;
    }
};
