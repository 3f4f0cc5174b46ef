/*
 * Builds a two-item list: a type 1 row for the player's current habitat, built by BelsaRenBuilder
 * with this section's controller, followed by a payout warning as info text.
 */
package eventui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import app.section.cell.SectionCellFactory;
import app.habitat2.BelsaRenBuilder;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.SectionItem.SectionItems;

public class IxroTraSections extends BaseSection {

    private final IxroTraController controller;

    public IxroTraSections(IxroTraController controller) {
        this.controller = controller;
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case 1:
                // Type 1 uses the habitat factory, matching the type 1 rows that
                // HabitatDetailSection binds as HabitatCell.
                return SectionCellFactory.habitatFactory;
        }
        return null;
    }

    public void buildSections(BkContext bkContext) {
        // Every call replaces the previous items.
        items = new ArrayList<SectionItem>();
        Habitat host = bkContext.player.getCurrentHabitat();

        items.add(newObjectItem(1, new BelsaRenBuilder(host, controller, bkContext)).build());
        items.add(SectionItems.infoText(bkContext.getString(R.string.attention_if_you_accept_an_reward_the_current_castle_will_be_paid_out)));
    }

}
