/*
 * Binds each POSITION row of a building's exchange list. The left icon and text show the wanted
 * resource, and one caption per offered resource shows the rate as "1:n". The rates come from
 * TransportCalculator.buildItemExchanges for the building passed to the constructor. They are
 * computed once and keyed by wanted resource id, and each entry maps offered resource ids to
 * amounts.
 */
package app.trade;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.dorrefen.bk.activity.BkActivity;

import app.modifier.Building;
import app.modifier.Trade;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import app.util.TransportCalculator;

import binding.BaseSection;
import sectionlist.Itemized;
import sectionlist.SectionItem;

public class TradeNobleResourceBuildingDetailSection extends BaseSection {

    /**
     * Row type shared with the section list and the event listener, which create and switch on it.
     */
    public static final int POSITION = 0;

    /**
     * Filled once in the constructor, so the rates shown do not change while this section lives.
     */
    private final SparseArray resourceAmounts;

    public TradeNobleResourceBuildingDetailSection(Itemized sectionList, BkActivity context, EventListener eventListener, int buildingId) {
        super(sectionList, context, eventListener);
        resourceAmounts = TransportCalculator.buildItemExchanges(this.context, buildingId);
    }

    @Override
    public void bindView(View convertView, SectionItem item) {

        switch (item.getType()) {
            case POSITION:
                @SuppressWarnings("unchecked") Pair<Building, Integer> pair = (Pair<Building, Integer>) item.getPayload();
                int wantedResourceId = pair.second;
                // Rates for this row's wanted resource, keyed by offered resource id.
                SparseIntArray exchangeList = (SparseIntArray) resourceAmounts.get(wantedResourceId);

                final PrimaryCell cell = (PrimaryCell) convertView;
                Trade wantedResource = (Trade) context.session.gameModel.gameResourceList.get(wantedResourceId);
                // A wanted resource missing from the game model leaves the icon and text unset.
                if (wantedResource != null) {
                    cell.setLeftIcon(wantedResource.getIconResId(this.context));
                    cell.setPrimaryText(wantedResource.getDescription(this.context));
                }

                // One caption per offered resource. Offered resources unknown to the game model
                // are skipped.
                for (int i = 0; i < exchangeList.size(); i++) {
                    int resourceId = exchangeList.keyAt(i);
                    Trade gamResource = (Trade) context.session.gameModel.gameResourceList.get(resourceId);
                    if (gamResource != null) {
                        // For example, a stored value of 5 shows the caption "1:5" beside the
                        // offered resource's icon.
                        cell.addCaption(gamResource.getIconResId(context), "1:" + String.valueOf(exchangeList.valueAt(i)));
                    }
                }
                break;
            default:
                String error = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("TradeNobleResourceBuildingDetailSection", error, new IllegalStateException(error));
                return;
        }
    }
}
