/*
 * Fills the section list with one selectable type-0 item per configured offer name. For each name,
 * it takes a snapshot of the matching StatefulItem from the context's states. getViewType maps
 * that type to the spacer cell factory.
 */
package app.offers;

import com.dorrefen.bk.BkContext;

import app.section.cell.SectionCellFactory;

import app.ui.state.StatefulItem;

import sectionlist.SectionDataSource;

import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class OfferwallController2 extends SectionDataSource {

    @Override
    public SectionCellFactory getViewType(final int type) {
        // Type 0 is the only type loadOffers creates; any other type yields null.
        switch (type) {
            case 0:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void loadOffers(BkContext context) {

        // Each call replaces the list, so items from an earlier load are dropped rather than
        // merged.
        this.items = new ArrayList<SectionItem>();

        String[] offers = context.session.settings.offerNames;
        List<StatefulItem> states = context.getStates();

        // Items follow the configured order; each name adds only its first matching item.
        for (String offer : offers) {
            for (StatefulItem statefulItem : states) {

                // The item's count is passed to context.getString, and the returned text is what
                // gets compared with the offer name.
                String state = context.getString(statefulItem.getCount());
                if (offer.equals(state)) {

                    StatefulItem.Snapshot snapshot = statefulItem.toSnapshot();
                    this.items.add(newObjectItem(0, snapshot)
                            .selectable(true)
                            .build());
                    // Leaving the inner loop here stops a second state with the same text from
                    // adding a duplicate row.
                    break;
                }
            }
        }
    }

}
