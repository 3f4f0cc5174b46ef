/*
 * Builds the recruitment screen's items for one unit and holds the amount shared by RecruitSection
 * and RecruitEventListener. The items come in this order: a title text, a poster cell (type 0,
 * left out on low-memory devices), a cost cell (type 1) and a slider (type 2).
 */
package app.recruit;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.view.basic.BkSlider;
import com.dorrefen.common.IDeviceProfile;

import app.ui.section.SectionCellView;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class RecruitSectionBuilder extends BaseSection {

    private GameUnit building;
    /**
     * Starts at 1, the slider's minimum; setAmount stores any value without clamping it.
     */
    private int amount = 1;

    public void buildSections(BkContext context) {
        // Each call replaces the list; with no unit set, the list stays empty.
        items = new ArrayList<>();
        if (building != null) {
            items.add(SectionItem.TextFactory.newInfoTextItem(building.getName(context)));
            if (!IDeviceProfile.MemorySpec.LOW.equals(context.deviceProfile.getMemorySpec())) {
                items.add(SectionItem.ViewItemBuilder.create(SectionCellView.class, building)
                        .withSelectable(false)
                        .withType(0)
                        .build()
                );
            }
            items.add(SectionItem.ViewItemBuilder.create(SectionCellView.class, building)
                    .withSelectable(false)
                    .withType(1)
                    .build()
            );
            items.add(SectionItem.ViewItemBuilder.create(BkSlider.class, building)
                    .withType(2)
                    .build()
            );
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBuilding(GameUnit building) {
        this.building = building;
    }
}
