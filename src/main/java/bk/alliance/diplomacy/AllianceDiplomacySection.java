/*
 * Binds the diplomacy rows built by AllianceDiplomacyItemProvider to PrimaryCell views. Each row
 * shows the localized alliance name, a clickable arrow on the right and a left icon chosen by
 * relation type. In section mode 1 it also binds a right check box to the provider's alliances
 * set, keyed by the entry's alliance id.
 */
package bk.alliance.diplomacy;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.HabitatUpgrade;

import app.section.cell.PrimaryCell;

import app.util.IconFactory;

import app.util.AppLogger;

import sectionlist.SectionItem;

import binding.BaseSection;

public class AllianceDiplomacySection extends BaseSection {
    private final AllianceDiplomacyItemProvider diplomacy;

    /**
     * Immutable row payload. allianceName is already resolved, either to the alliance's name or to
     * the player id as text.
     */
    public static class DiplomacyEntry {
        public final String allianceName;
        public final HabitatUpgrade diplomacyItem;
        public final int relationType;

        public DiplomacyEntry(int relationType, HabitatUpgrade diplomacyItem, String allianceName) {
            this.relationType = relationType;
            this.diplomacyItem = diplomacyItem;
            this.allianceName = allianceName;
        }
    }

    public AllianceDiplomacySection(AllianceDiplomacyItemProvider allianceDiplomacyItemProvider, BkActivity bkActivity, EventListener eventListener) {
        super(allianceDiplomacyItemProvider, bkActivity, eventListener);
        this.diplomacy = allianceDiplomacyItemProvider;
    }

    @Override // binding.BaseSection
    public void bindView(View bindingView, SectionItem item) {
        // Other types are logged and the view is left unbound. This matches the provider's
        // getViewType, which only has a factory for type 1.
        if (item.getType() != 1) {
            String str = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("AllianceDiplomacySection", str, new IllegalStateException(str));
            return;
        }
        PrimaryCell primaryCell = (PrimaryCell) bindingView;
        DiplomacyEntry diplomacyEntry = (DiplomacyEntry) item.getPayload();
        HabitatUpgrade diplomacyItem = diplomacyEntry.diplomacyItem;
        primaryCell.setPrimaryText(this.context.getLocalizer().localize(diplomacyEntry.allianceName));
        primaryCell.setRightIcon(R.drawable.clickable_arrow);
        primaryCell.setLeftIcon(IconFactory.getLeftIcon(diplomacyEntry.relationType));
        // Mode 1 is the selection mode; the alliances set comes from the provider, and this class
        // does not keep its own copy.
        if (this.diplomacy.getSectionMode() == 1) {
            primaryCell.setRightCheckBox(this.diplomacy.getAlliances(), diplomacyItem.getAllianceId(), true);
        }
    }
}
