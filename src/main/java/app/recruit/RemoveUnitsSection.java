/*
 * Binds the disband screen's rows to their views. Slider rows get the unit's name and icon and a
 * range capped by the current habitat's count of that unit. The action row gets fixed text and
 * icons, plus an enabled state taken from its payload. UnitEntry, defined here, is the per-row
 * state that the data source creates and the listener updates.
 */
package app.recruit;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import sectionlist.ValueHolder;
import app.util.AppLogger;

public class RemoveUnitsSection extends BaseSection {
    public RemoveUnitsSection(Itemized dataSource, BkActivity actvity, EventListener eventListener) {
        super(dataSource, actvity, eventListener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        if (item.hasItemClass(BkSlider.class)) {
            BkSlider slider = (BkSlider) view;
            if (item.getType() != 1) {
                AppLogger.logWarning("RemoveUnitsSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
                return;
            }
            UnitEntry entry = (UnitEntry) item.getPayload();
            GameUnit unit = (GameUnit) this.context.session.gameModel.unitList.findById(entry.unitId);
            // If the unit id is not in the game's unit list, the slider's label and icon are left
            // as they were, but its range is still set.
            if (unit != null) {
                slider.setTextAndIcon(unit.getName(this.context), unit.getIcon(this.context));
            }
            // The maximum comes from the current habitat rather than from the map the rows were
            // built from; with 12 of that unit present, the slider runs from 0 to 12.
            int sliderMaxValue = this.context.session.getCurrentHabitat().getUnits().getCount(entry.unitId);
            slider.setMin(0);
            slider.setMax(sliderMaxValue);
            slider.setMaxAvailable(sliderMaxValue);
            slider.setProgress(entry.count);
            slider.updateLabels();
        } else if (item.getType() != 2) {
            AppLogger.logWarning("RemoveUnitsSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
        } else {
            PrimaryCell cell = (PrimaryCell) view;
            cell.setPrimaryText(R.string.disband_units);
            cell.setLeftIcon(R.drawable.disband_units_icon);
            cell.setRightIcon(R.drawable.info_icon);
            ValueHolder<Boolean> holder = (ValueHolder<Boolean>) item.getPayload();
            boolean enabled = (Boolean) holder.getValue();
            // Selectability is refreshed on every bind, so the row follows the current sum rather
            // than the flag fixed at build time.
            item.setSelectable(enabled);
            cell.setEnabled(enabled);
        }
    }

    /**
     * Pairs a fixed unit id with a count that can change; the count starts at the value the data
     * source read from its map.
     */
    public static class UnitEntry {
        public int count;
        public final int unitId;

        public UnitEntry(int unitId, int count) {
            this.unitId = unitId;
            this.count = count;
        }
    }
}
