/*
 * Builds one page of a ranking as section items from a RankTabDelegate. The page holds an optional
 * title, an optional button tied to the first index, one row per entry, and a next-page button
 * while the list is incomplete. setDelegate must be called before build.
 */
package sectionlist;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.ranking.RankTabDelegate;

import ui.buffer.RankingList;
import app.ranking.RankEntry;
import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

public class RankTabSection extends BaseSection {

    private RankTabDelegate delegate;

    public RankTabSection() {

    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 1:
                return SectionCellFactory.buttonFactory;
            case 2:
                // item which loads the following page of players
                return SectionCellFactory.buttonFactory;
            case 3:
                // ranking entry
                return SectionCellFactory.cellFactory;
            default:
                return null;
        }
    }

    public void build(BkContext context) {
        // Each build replaces the list; when the delegate has no entries the list stays empty.
        items = new ArrayList<>();
        if (delegate.hasEntries()) {
            RankingList model = delegate.getRankings();
            int i = model.getFirstIndex();
            String title = delegate.getTitle(context);
            if (title != null) {
                items.add(
                        SectionItem.SectionItems.text(title)
                );
                items.add(
                        SectionItem.SectionItems.spacer()
                );
            }
            // When the first shown entry's row differs from the delegate's sort mode, a subtype 1
            // button carrying the first index is added.
            if (((RankEntry) model.get(i)).row != delegate.getSortMode()) {
                items.add(
                        newObjectItem(1, i).build()
                );
                items.add(
                        SectionItem.SectionItems.spacer()
                );
            }
            // j is the index of the page's last entry. Example: first index 20 and count 10 give j
            // = 29, rows 20 to 29, and a next button carrying 29.
            int j = i + model.getCount() - 1;
            while (i <= j) {
                RankEntry entry = (RankEntry) model.get(i);
                items.add(
                        newObjectItem(3, Pair.create(entry, delegate))
                                .withSelectable(entry.rankId != -1).build());
                ++i;
            }
            items.add(
                    SectionItem.SectionItems.spacer()
            );
            // show the next button, if the current list isn't complete yet
            if (!model.isComplete()) {
                items.add(
                        newObjectItem(2, j).build()
                );
            }
        }
    }

    public void setDelegate(RankTabDelegate delegate) {
        this.delegate = delegate;
    }
};
