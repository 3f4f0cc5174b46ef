/*
 * Extends the stationed-units section with two extra rows once the parent has filled items and
 * unitCounts. A resource amount row is inserted at position 1, and a next-battle text row is
 * appended at the end. setHabitat must be called first, because both rows read the habitat.
 */
package app.habitat.ui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.castle.unit.UnitStationedDataSource;
import sectionlist.SectionItem;
import app.ui.section.SectionCellView;

public class StationedUnitsDataSource extends UnitStationedDataSource {

    private PublicHabitat habitat;

    public void setHabitat(PublicHabitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public void loadSections(final BkContext context) {
        super.loadSections(context);

        // Both extra rows appear only when at least one unit count exists.
        if (unitCounts.size() > 0) {
            BkSession session = context.session;
            // resource row, only when a value is stored for this habitat
            int capacity = session.player.getResourceAmountsByHabitat().get(habitat.getId(), /* defValue */ -1);
            if (capacity != -1) {
                int needed = session.player.getResourceAmountsByHabitat().get(habitat.getId());

                if (needed > 0) {
                    // The row is inserted right after the parent's first item. Its payload is the
                    // needed amount, which UnitSectionAdapter shows as text for type 1.
                    items.add(1, SectionItem.Builder.createItem(SectionCellView.class, needed, /* subType */ 1));
                }
            }

            if (habitat.getNextBattle() != null) {
                items.add(SectionItem.SectionItems.text(context.getString(R.string.next_battle_xs, habitat.getNextBattle().formatTime(context))));
            }
        }
    }

}
