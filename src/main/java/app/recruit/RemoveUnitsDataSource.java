/*
 * Builds the rows for a screen that disbands units, from a map of unit id to count. The rows are
 * an info header, one slider row per unit, a spacer and a disband action row. setUnits must be
 * called before buildSections, because buildSections reads the map's size straight away. Each
 * slider row's payload is a UnitEntry that the listener changes as the slider moves, while the
 * action row works out its enabled state from the map's sum each time it is asked.
 */
package app.recruit;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;
import app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class RemoveUnitsDataSource extends BaseSection {
    private SparseIntArray units;

    @Override
    public SectionCellFactory getViewType(int subType) {
        // Only subtype 2, the disband action row, maps to a cell factory here; any other subtype
        // yields null.
        if (subType != 2) {
            return null;
        }
        return SectionCellFactory.primaryCellFactory;
    }

    public void buildSections(BkContext context) {
        List newsItems;
        if (this.units.size() > 0) {
            // The capacity covers the header, spacer and action row on top of one row per unit, so
            // 4 units give 7.
            newsItems = new ArrayList(this.units.size() + 3);
        } else {
            newsItems = new ArrayList(1);
        }
        this.items = newsItems;
        if (this.units.size() == 0) {
            this.items.add(SectionItem.SectionItems.text(context.getString(R.string.there_are_no_units_in_the_castle_you_have_chosen_recruit_new_troops_to_perform_this_action)));
            return;
        }
        newsItems.add(SectionItem.SectionItems.infoText(context.getString(R.string.available_units)));
        int i = 0;
        while (i < this.units.size()) {
            int unitId = this.units.keyAt(i);
            this.items.add(SectionItem.ObjectItems.ofObject(BkSlider.class, new RemoveUnitsSection.UnitEntry(unitId, this.units.valueAt(i))).subType(1).build());
            i++;
        }
        this.items.add(SectionItem.SectionItems.spacer());
        // getValue sums the map when it is called, so the enabled state follows later count
        // changes, whereas the selectable(...) flag below is fixed when the rows are built.
        this.items.add(super.newObjectItem(2, new ValueHolder<Boolean>() {
            public void accept(Boolean payload) {
            }

            @Override
            public void setValue(Boolean payload) {
                accept(payload);
            }

            @Override
            public Boolean getValue() {
                return Boolean.valueOf(ArrayUtils.sumValues(RemoveUnitsDataSource.this.units) > 0);
            }
        }).selectable(ArrayUtils.sumValues(this.units) > 0).build());
    }

    public void setUnits(SparseIntArray units) {
        this.units = units;
    }
}
