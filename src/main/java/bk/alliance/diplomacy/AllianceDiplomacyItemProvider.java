/*
 * Builds the list items for the alliance diplomacy screen from the session player's diplomacy
 * data. loadDiplomacyItems walks four relation groups in a fixed order (3, 2, 1 and -1, headed
 * vassal/liege lord, allies, NAP and enemy). Each group appends one row for every relation whose
 * alliance id is not excluded, and its header is inserted above those rows only if at least one
 * was added. Section mode 1 makes rows non-selectable. The alliances set is only stored here, for
 * the binding section's check boxes.
 */
package bk.alliance.diplomacy;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.IDatabase;
import com.dorrefen.bk.model.alliance.PublicAlliance;
import com.dorrefen.bk.model.HabitatUpgrade;

import app.section.cell.SectionCellFactory;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sectionlist.BaseSection;
import sectionlist.SectionItem;

public class AllianceDiplomacyItemProvider extends BaseSection {
    /**
     * Stored and handed out unchanged; AllianceDiplomacySection binds each row's check box to it
     * in mode 1.
     */
    private Set alliances;
    private Set excludedIds;
    private int sectionMode;

    /**
     * Adds the rows for one relation type. currentPosition remembers where the group starts so the
     * header can go above its rows once they are known to exist. For example, with 3 items already
     * in the list and two non-excluded relations, the rows land at indexes 3 and 4, then the
     * header is inserted at 3 and shifts them to 4 and 5.
     */
    private void addDiplomacyEntries(List entryList, int diplomacyRelation, boolean clickable, DiplomacyList diplomacyList, String header, Set excludedIds, IDatabase database) {
        PublicAlliance alliance;
        AbstractCollection relations = diplomacyList.getRelations(diplomacyRelation);
        int currentPosition = entryList.size();
        boolean anyEntryAdded = false;
        for (HabitatUpgrade diplomacyItem : (AbstractCollection<HabitatUpgrade>) relations) {
            if (!excludedIds.contains(diplomacyItem.getAllianceId())) {
                String allianceName;
                anyEntryAdded = true;
                // The display name is the alliance's name when the database has that alliance;
                // otherwise it falls back to the player id as text.
                AllianceDiplomacySection.DiplomacyEntry item = new AllianceDiplomacySection.DiplomacyEntry(diplomacyRelation, diplomacyItem,
                        ((alliance = database.getAlliance(diplomacyItem.getAllianceId())) != null
                                ? allianceName = alliance.getName() : (allianceName = String.valueOf(diplomacyItem.getPlayerId()))));
                entryList.add(newObjectItem(1, item).setSelectable(clickable).build());
            }
        }
        if (anyEntryAdded) {
            entryList.add(currentPosition, SectionItem.SectionItems.infoText(header));
        }
    }

    public Set getAlliances() {
        return this.alliances;
    }

    @Override // sectionlist.BaseSection
    public SectionCellFactory getViewType(int type) {
        if (type != 1) {
            return null;
        }
        return SectionCellFactory.spacerFactory;
    }

    public void loadDiplomacyItems(BkContext bkContext) {
        // A new list on each load keeps repeated calls from piling up rows. excludedIds is read
        // below, so setExcludedIds must have run first; the field starts out null.
        this.items = new ArrayList();
        BkSession session = bkContext.session;
        IDatabase database = session.database;
        DiplomacyList diplomacyList = session.player.getAllianceData().getDiplomacy();
        // In mode 1 the section shows check boxes instead, so rows are not selectable.
        boolean clickable = this.sectionMode != 1;
        addDiplomacyEntries(this.items, 3, clickable, diplomacyList, bkContext.getString(R.string.vassal_liege_lord), this.excludedIds, database);
        addDiplomacyEntries(this.items, 2, clickable, diplomacyList, bkContext.getString(R.string.allies), this.excludedIds, database);
        addDiplomacyEntries(this.items, 1, clickable, diplomacyList, bkContext.getString(R.string.nap), this.excludedIds, database);
        addDiplomacyEntries(this.items, -1, clickable, diplomacyList, bkContext.getString(R.string.enemy), this.excludedIds, database);
        // When every group was empty or fully excluded, a single text row stands in for the list.
        if (this.items.isEmpty()) {
            this.items.add(SectionItem.SectionItems.text(bkContext.getString(R.string.your_alliance_does_not_have_any_diplomacy)));
        }
    }

    public int getSectionMode() {
        return this.sectionMode;
    }

    public void setSectionMode(int sectionMode) {
        this.sectionMode = sectionMode;
    }

    public void setExcludedIds(Set set) {
        this.excludedIds = set;
        // A null set is replaced by an empty one, so the contains check in addDiplomacyEntries
        // always has a set to query.
        if (set == null) {
            this.excludedIds = new HashSet();
        }
    }

    public void setAlliances(Set set) {
        this.alliances = set;
    }
}
