/*
 * Lists ranking categories as an info header followed by one cell per category from the stored
 * response. When no response or no category list is set, the list is a single info text instead.
 */
package sectionlist;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.ranking.RankCategory;

import app.ranking.RankCategoriesResponse;
import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

public class RankingSection extends BaseSection {

    private RankCategoriesResponse rankingData;

    public RankingSection() {
    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 1:
                return SectionCellFactory.cellFactory;
            default:
                return null;
        }
    }

    public void build(BkContext context) {
        items = new ArrayList<>();
        // A missing response and a missing category list are handled the same way; an empty
        // category list still gives the header alone.
        if (rankingData == null || rankingData.categories == null) {
            items.add(
                    SectionItem.SectionItems.infoText(
                            context.getString(R.string.no_description)
                    )
            );
            return;
        }
        items.add(
                SectionItem.SectionItems.infoText(
                        context.getString(R.string.ranking)
                )
        );
        for (RankCategory categoryData : rankingData.categories) {
            // Subtype 1 is the only one mapped to a factory, so every category row uses the cell
            // factory.
            items.add(
                    newObjectItem(1, categoryData).build()
            );
        }
    }

    public void setRankingData(RankCategoriesResponse data) {
        rankingData = data;
    }
};
