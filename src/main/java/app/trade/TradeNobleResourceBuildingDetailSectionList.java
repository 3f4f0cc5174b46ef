/*
 * Builds the item list for a building's exchange screen: an info text header, then one POSITION
 * row per wanted resource the building can exchange. setHabitat must be called before
 * buildSections, which reads the building's primary key. Each row's payload is the (building,
 * wanted resource id) pair that the section and event listener read.
 */
package app.trade;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;

import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import app.util.TransportCalculator;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class TradeNobleResourceBuildingDetailSectionList extends BaseSection {

    private Building habitat;

    @Override
    public SectionCellFactory getViewType(int type) {
        // Only view type 0 has a factory here. Any other type returns null.
        switch (type) {
            case 0:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void buildSections(BkContext context) {
        items = new ArrayList<>();
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.exchange_gold_for_goods)));

        // Rates keyed by wanted resource id. Only the keys are used here; the rates are looked up
        // again when each row is bound.
        SparseArray<SparseIntArray> itemExchanges = TransportCalculator.buildItemExchanges(context, habitat.primaryKey);
        // Rows follow SparseArray key order, so wanted resources appear in ascending id order.
        for (int i = 0; i < itemExchanges.size(); i++) {
            int wantedResource = itemExchanges.keyAt(i);
            Pair<Building, Integer> pair = new Pair<>(habitat, wantedResource);
            items.add(this.newObjectItem(TradeNobleResourceBuildingDetailSection.POSITION, pair).build());
        }
    }

    public void setHabitat(Building habitat) {
        this.habitat = habitat;
    }

}
