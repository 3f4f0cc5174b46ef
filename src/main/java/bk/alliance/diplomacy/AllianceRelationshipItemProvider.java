/*
 * Builds one list item for each relation type in IconFactory.relationTypes, for the alliance given
 * through setAlliance. Each item carries a Pair of that relation type and the alliance. If no
 * alliance is set, the list stays empty.
 */
package bk.alliance.diplomacy;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.alliance.PublicAlliance;

import app.section.cell.SectionCellFactory;

import java.util.ArrayList;

import app.util.IconFactory;

import sectionlist.BaseSection;

public class AllianceRelationshipItemProvider extends BaseSection {
    private PublicAlliance alliance;

    @Override // sectionlist.BaseSection
    public SectionCellFactory getViewType(int type) {
        // Only type 0 gets a factory, matching the items built in loadRelationshipItems.
        if (type != 0) {
            return null;
        }
        return SectionCellFactory.spacerFactory;
    }

    /**
     * The list is rebuilt on every call, so setAlliance should run before this for any rows to
     * appear.
     */
    public void loadRelationshipItems(BkContext bkContext) {
        this.items = new ArrayList();
        PublicAlliance publicAlliance = this.alliance;
        if (publicAlliance != null) {
            for (int relationType : IconFactory.relationTypes) {
                this.items.add(newObjectItem(0, Pair.create(relationType, publicAlliance)).build());
            }
        }
    }

    public void setAlliance(PublicAlliance publicAlliance) {
        this.alliance = publicAlliance;
    }
}
