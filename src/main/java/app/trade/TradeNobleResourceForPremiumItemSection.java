/*
 * Binds the exchange screen's rows from the shared model: the wanted resource cell, the capacity
 * cell, the footer button and the slider that picks the amount. Every value shown is read from the
 * model at bind time, so the event listener updates the model and asks for a redraw instead of
 * changing views. The slider works in units. Its range is the maximum amount divided by the unit
 * amount, and its position is the selected amount in units, both rounded up.
 */
package app.trade;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.modifier.Trade;
import app.ui.section.SectionCellView;
import app.util.AppLogger;
import app.util.TextFormats;

import binding.BaseSection;
import sectionlist.SectionItem;

public class TradeNobleResourceForPremiumItemSection extends BaseSection {

    /**
     * Row sub types set by the model and matched by the event listener. They only need to be
     * distinct, not in row order.
     */
    static final int WANTED_RESOURCE = 1;
    static final int POSITION = 2;
    static final int CAPACITY = 4;
    static final int FOOTER_BUTTON = 3;
    private final TradeNobleResourceForPremiumItemModel model;

    public TradeNobleResourceForPremiumItemSection(TradeNobleResourceForPremiumItemModel sectionList, BkActivity context, EventListener eventListener) {
        super(sectionList, context, eventListener);
        this.model = sectionList;
    }

    @Override
    public void bindView(View convertView, SectionItem item) {
        final boolean isCell = item.hasItemClass(SectionCellView.class);
        if (isCell) {
            SectionCellView cell = (SectionCellView) convertView;
            switch (item.getType()) {

                case FOOTER_BUTTON:
                    cell.setLeftIcon(this.model.getWantedResource().getIconResId(this.context));
                    cell.setPrimaryText(context.getString(R.string.barter_xs, this.model.getWantedResource().getDescription(this.context)));
                    // Shows the clamped selected amount, which is the metal amount, not the unit
                    // count.
                    cell.setRightText(String.valueOf(this.model.getSelectedAmount()));
                    cell.setButtonMode(true);
                    return;

                case WANTED_RESOURCE:
                    cell.setLeftIcon(this.model.getWantedResource().getIconResId(this.context));
                    cell.setPrimaryText(this.model.getWantedResource().getDescription(this.context));
                    cell.setRightText(String.valueOf(this.model.getSelectedAmount()));
                    return;

                case CAPACITY:
                    // A zero maximum (no free storage, or no trade bonus) disables the cell and
                    // its fill button.
                    boolean enabled = this.model.getMaxAmount() != 0;
                    cell.setLeftIcon(R.drawable.capacity);
                    cell.setPrimaryText(R.string.transport_capacity);
                    // Shows the selection as a fraction of the maximum, with a fill button tagged
                    // with the CAPACITY sub type.
                    cell.setRightTextWithButton(TextFormats.formatFraction(this.model.getSelectedAmount(), this.model.getMaxAmount()), R.drawable.capacity_full, CAPACITY);
                    cell.setEnabled(enabled);
                    cell.setRightActionEnabled(enabled);
                    return;

                default:
                    String error = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("TradeNobleResourceForPremiumItemSection", error, new IllegalStateException(error));
            }
        } else if (item.hasItemClass(BkSlider.class)) {
            final BkSlider slider = (BkSlider) convertView;
            switch (item.getType()) {
                case POSITION:
                    // Slider
                    final Trade offeredTrade = (Trade) item.getPayload();
                    final int resourceId = offeredTrade.primaryKey;
                    final int unitAmountForSlider = model.getUnitAmount();
                    final int maxAmount = this.model.getMaxAmount();
                    // For example, a maximum of 250 with unit 100 gives 3 steps. The last step
                    // means 300, which the model clamps back to 250.
                    final int maxSteps = TradeNobleResourceForPremiumItemModel.ceilDivide(maxAmount, unitAmountForSlider);
                    // Tags the slider with the offered resource id.
                    slider.setUniqueId(resourceId); // Unique Id for the Slider
                    // The label reads "1 <offered> : <unit amount> <wanted>", so one offered unit
                    // buys the unit amount.
                    slider.setTextAndIcon("1 " + offeredTrade.getDescription(this.context) + " : " + unitAmountForSlider + " " + this.model.getWantedResource().getDescription(this.context), offeredTrade.getIconResId(this.context));

                    slider.setMax(maxSteps);
                    slider.setMaxAvailable(maxSteps);
                    // The position is rounded up, so a selection of 250 shows as step 3.
                    slider.setProgress(TradeNobleResourceForPremiumItemModel.ceilDivide(this.model.getSelectedAmount(), unitAmountForSlider));
                    slider.setEnabled(maxAmount != 0);
                    // Labels are refreshed only after the range and position are set.
                    slider.updateLabels();
                    return;
                default:
                    String error = "Unexpected SubType" + item.getType();
                    AppLogger.logWarning("TradeNobleResourceForPremiumItemSection", error, new IllegalStateException(error));
            }
        }
    }
}
