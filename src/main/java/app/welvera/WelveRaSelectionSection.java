/*
 * Builds the support bridge settings list: a select-all button, one row per level from the
 * settings controller, a footer text, and a slider block when the session settings enable it.
 * Subtypes 0 (button), 1 (level rows) and 2 (slider) are the ones WelveRaSettingCellBinder binds
 * and WelveRaSettingEventListener handles.
 */
package app.welvera;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaSettingController;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class WelveRaSelectionSection extends BaseSection {
    private final WelveRaSettingController settingsController;

    public WelveRaSelectionSection(WelveRaSettingController settingsController) {
        this.settingsController = settingsController;
    }

    @Override
    public SectionCellFactory getViewType(int subType) {
        switch (subType) {
            case 0:
                return SectionCellFactory.buttonFactory;
            case 1:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void buildRows(BkContext context) {
        // Levels are read on every build, so a rebuild reflects the controller's current list; an
        // empty array gives no level rows.
        int[] classes = settingsController.getAvailableLevels();

        items = new ArrayList<>();
        // The button row has no payload; its label comes from the selection state when bound.
        items.add(newObjectItem(0, null).build());

        items.add(SectionItem.SectionItems.spacer());
        for (int rClass : classes) {
            // Each level row carries its level number, which the binder and listener unbox as an
            // Integer.
            SectionItem item = newObjectItem(1, rClass).build();
            items.add(item);
        }

        items.add(SectionItem.SectionItems
            .text(context.getString(R.string.selection_footer_text_in_support_bridge_settings)));

        // The slider block and its header and footer texts are added only when this session
        // setting is on.
        if (context.session.settings.welveRaSliderEnabled) {
            items.add(SectionItem.SectionItems.spacer());
            items.add(SectionItem.SectionItems
                .infoText(context.getString(R.string.slider_header_text_in_support_bridge_settings)));
            // Subtype 2 is set explicitly so the binder casts this view to BkSlider.
            SectionItem item =
                SectionItem.ObjectItems.ofObject(BkSlider.class, null).setSubType(2).build();
            items.add(item);
            items.add(SectionItem.SectionItems
                .text(context.getString(R.string.slider_footer_text_in_support_bridge_settings)));
        }
    }

}
