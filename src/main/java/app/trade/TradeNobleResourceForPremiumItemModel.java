/*
 * Holds the state of the exchange screen and builds its row list. setWantedResource and
 * setBuildingId must be called before buildSections. That method then reads the habitat's storage
 * for the wanted resource, its current stock and the building's exchange rate, and from them
 * computes the unit and maximum amounts. The selected amount is clamped to the maximum both when
 * written and when read, so a rebuild with a smaller maximum still returns a value within it. The
 * rows' sub types are the constants of TradeNobleResourceForPremiumItemSection.
 */
package app.trade;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.modifier.Building;
import app.modifier.Trade;
import app.ui.section.SectionCellView;
import app.util.TransportCalculator;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;

public class TradeNobleResourceForPremiumItemModel extends BaseSection {

    private int buildingId;

    private int unitAmount;

    private int maxAmount;

    private Trade wantedResource;

    /**
     * May hold a value above a later, smaller maximum; getSelectedAmount clamps it again.
     */
    private int selectedAmount;

    /**
     * Rounds the quotient up: 250 and 100 give 3. Because it divides as doubles, a zero divisor
     * gives 0 for 0/0 and Integer.MAX_VALUE for a positive dividend.
     */
    public static int ceilDivide(int firstOperand, int secondOperand) {
        return (int) Math.ceil((double) firstOperand / (double) secondOperand);
    }

    public void buildSections(BkContext context) {
        BuildingList compatibleBuildings = context.session.getHabitat().getBuildings().getBuildingsFor(context.session.gameModel, wantedResource.primaryKey);
        int storageAmount;
        // No building stores this resource, so the default storage from the settings is used
        // instead.
        if (compatibleBuildings.size() == 0) {
            storageAmount = context.session.settings.defaultStorage; // No storage. Basic storage amount is used
        } else {
            // Only the first compatible building's capacity counts.
            Building siloBuilding = (Building) compatibleBuildings.get(0);
            storageAmount = siloBuilding.storeAmount;
        }
        int resourceAmount = ((Resource) context.session.getHabitat().getResources().get(wantedResource.primaryKey)).getAmount();
        // Rates for the wanted resource offered by this building, keyed by offered resource id.
        SparseIntArray itemExchanges = (SparseIntArray) TransportCalculator.buildItemExchanges(context, buildingId).get(wantedResource.primaryKey);
        // Only the first entry, the lowest offered resource id, is used as the offered resource
        // and its rate.
        int copperId = itemExchanges.keyAt(0);
        Trade offeredResource = (Trade) context.session.gameModel.gameResourceList.get(copperId);
        int unitAmount = itemExchanges.valueAt(0);
        this.unitAmount = unitAmount;
        // Capped by both the trade bonus and the free storage. For example, unit 100, bonus 5,
        // storage 1000 and stock 700 give min(500, 300) = 300.
        int maxAmount = Math.min(unitAmount * context.session.player.getTradeBonus(), storageAmount - resourceAmount);
        this.maxAmount = maxAmount;

        // Eight rows are added below, matching the initial capacity.
        items = new ArrayList<>(8);
        items.add(SectionItem.SectionItems.spacer());
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.wanted_resource)));
        items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, null)
                .selectable(false)
                .subType(TradeNobleResourceForPremiumItemSection.WANTED_RESOURCE)
                .build());
        items.add(SectionItem.SectionItems.infoText(context.getString(R.string.offered_resources)));
        items.add(SectionItem.ObjectItems.ofObject(BkSlider.class, offeredResource)
                .selectable(false)
                .subType(TradeNobleResourceForPremiumItemSection.POSITION)
                .build());
        // Capacity row. Its right button sets the selection to the maximum.
        items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, null)
                .selectable(false)
                .subType(TradeNobleResourceForPremiumItemSection.CAPACITY)
                .build());
        items.add(SectionItem.SectionItems.spacer());
        // The footer row is the only row left selectable, which makes it the confirm button.
        items.add(SectionItem.ObjectItems.ofObject(SectionCellView.class, null)
                .subType(TradeNobleResourceForPremiumItemSection.FOOTER_BUTTON)
                .build());
    }

    public int getUnitAmount() {
        return unitAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public int getSelectedAmount() {
        if (selectedAmount > getMaxAmount()) {
            return getMaxAmount();
        }
        return selectedAmount;
    }

    public Trade getWantedResource() {
        return wantedResource;
    }

    public void setWantedResource(Trade wantedResource) {
        this.wantedResource = wantedResource;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public void setSelectedAmount(int selectedAmount) {

        // Values above the maximum are stored as the maximum. Lower values, including negatives,
        // are kept as given.
        this.selectedAmount = selectedAmount > getMaxAmount() ? getMaxAmount() : selectedAmount;
    }
}
