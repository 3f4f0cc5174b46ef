/*
 * Binds the settings cells: the button label follows whether the selection is active, each level
 * row shows its icon, title and a checkbox tied to the selected set, and the slider's range is
 * derived from the current habitat's research level. The selection handler and slider value holder
 * are shared with WelveRaSettingEventListener, which writes to them.
 */
package app.welvera;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.ButtonCell;
import app.section.cell.PrimaryCell;

import java.util.Set;

import app.util.AppLogger;
import app.util.IconFactory;

import app.listeners.SelectionHandler;
import sectionlist.ValueHolder;

import sectionlist.Itemized;
import sectionlist.SectionItem;
import binding.SectionAdapter;

public class WelveRaSettingCellBinder extends SectionAdapter {
    private final SelectionHandler selectionModel;
    private final ValueHolder sliderModel;

    public WelveRaSettingCellBinder(Itemized data, BkActivity context,
        EventListener listener, SelectionHandler selectionModel, ValueHolder sliderModel) {
        super(data, context, listener);
        this.selectionModel = selectionModel;
        this.sliderModel = sliderModel;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            case 0:
                ButtonCell cell = (ButtonCell) view;
                // The label follows the same isActive flag the listener branches on when the
                // button is tapped.
                cell.setPrimaryText(selectionModel.isActive() ? R.string.remove_all_markers
                    : R.string.select_all);
                break;
            case 1:
                PrimaryCell pCell = (PrimaryCell) view;
                int rClass = (Integer) item.getPayload();
                pCell.setLeftIcon(IconFactory.getIcon(rClass));
                pCell.setPrimaryText(IconFactory.getTitle(rClass));
                Set<Integer> selectedClasses = selectionModel.getItems();
                // The checkbox is checked when the selected set contains this level.
                pCell.setRightCheckBox(selectedClasses, rClass, true);
                break;
            case 2:
                BkSlider slider = (BkSlider) view;
                // The habitat research level looks up rounds per level in the world's configuration.
                int currentPlayerResearchLevel = context.session.getHabitat().getResearchLevel().id;
                int playerResearchLevel =
                    context.session.settings.welveRaConfig.roundsPerLevel.get(currentPlayerResearchLevel);
                // Max is the per-level round count times five, the slider max is that minus the
                // count and the offset is the count; a count of 3 gives max 12, offset 3 and
                // labels "3" and "15".
                int maxValue = playerResearchLevel * 5;
                slider.setProgressStep(1);
                slider.setMin(0);
                slider.setMax(maxValue - playerResearchLevel);
                slider.setMaxAvailable(maxValue);
                slider.setOffset(playerResearchLevel);
                slider.applyRange();
                slider.setBottomButtons(true);
                slider.setRangeLabels(String.valueOf(playerResearchLevel),
                    String.valueOf(maxValue));
                // The stored value must be an Integer; applyRange is called again after the
                // progress is set.
                slider.setProgress((Integer) sliderModel.getValue());
                slider.applyRange();
                break;
            default:
                String message = "Unexpected SubType" + item.getType();
                // Unknown subtypes are logged as severe with an exception for the stack trace and
                // the view stays unbound.
                AppLogger.logSevere("WelveRaSettingSection", message, new IllegalStateException(
                    message));
        }
    }

}
