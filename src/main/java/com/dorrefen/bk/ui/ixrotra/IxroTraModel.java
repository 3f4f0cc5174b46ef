/*
 * Builds the rows of a sectioned list for picking habitats and keeps track of what is picked. load
 * adds, in order, header text, an optional slider, action rows for the configured sources, one
 * toggle row per shown public habitat type, date rows, one row per player habitat of a shown type
 * and footer text, then restores the saved pick. The pick lives in habitatsByType, an index of
 * selected habitat rows grouped by type, and typeStates sums it up per type as -1, 0 or 1. Habitat
 * toggles and setTypeActive update both and write the selected ids to SharedPreferences under a
 * key derived from the callbacks. Sources must be set through Builder before load, because load
 * adds rows only for non-null sources.
 */
package com.dorrefen.bk.ui.ixrotra;

import android.content.SharedPreferences;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.section.cell.SectionCellFactory;
import app.habitat2.BelsaRenBuilder;
import app.util.ArrayUtils;
import app.util.SortedIntSet;
import app.util.Strings;

import sources.BuildingsSource;
import sources.HabitatSource;
import sources.ModelContext;
import sources.ResearchSource;
import sources.SectionSource;
import sources.TroopSource;
import sources.UnitsSource;
import sources.UpgradeSource;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.SectionItem.ObjectItems;
import sectionlist.SectionItem.SectionItemBuilder;
import sectionlist.SectionItem.SectionItems;
import sectionlist.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows go into the items list inherited from BaseSection; getViewType maps row type ids to cell
 * factories.
 */
final public class IxroTraModel extends BaseSection {
    /**
     * Gives access to the player's session, the preferences and the key builder.
     */
    private final BkContext context;
    /**
     * Decides which types are shown, which habitats are selectable, the texts, the date and the
     * selection key.
     */
    private final ModelContext callbacks;

    /**
     * Set only through Builder; a null source leaves its row out of load.
     */
    private UnitsSource unitsSource;
    private UpgradeSource upgradeSource;
    private TroopSource troopSource;
    private ResearchSource researchSource;
    private SectionSource sectionSource;
    private BuildingsSource buildingsSource;
    private HabitatSource habitatSource;

    /**
     * Keyed by PublicType.id; the values are those written by updateTypeStates and setTypeActive.
     */
    private final SparseIntArray typeStates;
    /**
     * Selected habitat rows, grouped by public type.
     */
    private final HabitatTypeIndex habitatsByType;

    /**
     * Every shown habitat row keyed by habitat id, selectable or not; rebuilt by fillHabitats.
     */
    private final SparseArray habitatItems = new SparseArray(0);

    /**
     * Despite its name, holds the row type ids the Builder collected from its selected flags; it
     * stays empty until build.
     */
    private int[] selectedHabitatIds = new int[0];

    /**
     * Rebuilds habitatItems and adds one row of type 0 (HABITATS) for each player habitat whose
     * public type the callbacks show. The item is created before the type check, so a habitat of a
     * hidden type gets an item that is then dropped. Non-selectable habitats still get a row,
     * marked unselectable, and stay in habitatItems.
     */
    protected void fillHabitats(BkContext context) {
        habitatItems.clear();

        for (Habitat habitat : context.session.player.getHabitats()) {
            HabitatItem item = new HabitatItem(habitat, callbacks);
            if (!callbacks.isTypeShown(habitat.getPublicType())) {
                continue;
            }
            this.habitatItems.put(habitat.getId(), item);

            final boolean selectable = callbacks.isSelectable(habitat);
            addSection(newObjectItem(0, item)
                            .withSelectable(selectable)
                            .withDate(callbacks.getHabitatDate(habitat))
                            .build()
            );
        }
    }

    public void load(BkContext context) {
        // Replaces the row list, so each load starts over; the call order below is the on-screen
        // order, and the date row appears both above and below the habitat rows.
        this.items = new ArrayList();
        
        addFirstSection();
        addSectionSection();
        addUpgradeSection();
        addTypeToggles();
        addResearchSection();
        addBuildingsSection();
        addUnitsSection();
        addTroopSection();
        addHabitatSection();
        addDateSection();
        addSecondSection();

        this.addSection(SectionItems.spacer());

        // Must run before restoreSelection, because addHabitatToType finds habitats only through
        // habitatItems.
        fillHabitats(context);
        
        this.addSection(SectionItems.spacer());
        addDateSection();

        restoreSelection();
    }

    public UnitsSource getUnitsSource() {
        return unitsSource;
    }

    /**
     * Counts the selected habitats of shown types only. getSelectedHabitatIds and
     * getSelectedHabitats size their arrays with this count and filter with the same isTypeShown
     * test, so each fill matches its size.
     */
    public int countSelectedHabitats() {
        int sum = 0;
        for (PublicType type : PublicType.values()) {
            if (callbacks.isTypeShown(type)) {
                sum += this.habitatsByType.countOfType(type);
            }
        }
        return sum;
    }

    public UpgradeSource getUpgradeSource() {
        return upgradeSource;
    }

    public TroopSource getTroopSource() {
        return troopSource;
    }

    public ResearchSource getResearchSource() {
        return researchSource;
    }

    /**
     * Ids come group by group in HashMap order, not PublicType order, and in ascending habitat id
     * within a group, since SparseArray keeps its keys sorted.
     */
    public int[] getSelectedHabitatIds() {
        final int[] ids = new int[countSelectedHabitats()];
        int position = 0;
        for (SparseArray<BelsaRenBuilder> typeItems : habitatsByType.values()) {
            for (int j = 0; j < typeItems.size(); j++) {
                final PublicHabitat habitat = typeItems.valueAt(j).getHabitat();
                final boolean selected = callbacks.isTypeShown(habitat.getPublicType());
                if (!selected) continue;

                final int habitatId = typeItems.keyAt(j);

                ids[position] = habitatId;
                position++;
            }
        }
        return ids;
    }

    public Habitat[] getSelectedHabitats() {
        final Habitat[] habitats = new Habitat[countSelectedHabitats()];
        int position = 0;
        for (SparseArray<BelsaRenBuilder> typeItems : habitatsByType.values()) {
            for (int j = 0; j < typeItems.size(); j++) {
                final Habitat habitat = typeItems.valueAt(j).getHabitat();
                final boolean selected = callbacks.isTypeShown(habitat.getPublicType());
                if (!selected) continue;
                habitats[position] = habitat;
                position++;
            }
        }

        return habitats;
    }

    public SectionSource getSectionSource() {
        return sectionSource;
    }

    public BuildingsSource getBuildingsSource() {
        return buildingsSource;
    }

    /**
     * Sums getMaxValue over the shown habitat rows whose item reports itself toggled, whether or
     * not the row is selectable.
     */
    public int countActiveHabitatItems() {
        int sum = 0;
        for (int i = 0; i < habitatItems.size(); i++) {
            BelsaRenBuilder item = (BelsaRenBuilder) habitatItems.valueAt(i);
            if (item.isToggled()) {
                sum += item.getMaxValue();
            }
        }
        return sum;
    }

    public HabitatSource getHabitatSource() {
        return habitatSource;
    }

    /**
     * The date may be null; the row is still added, only without a time.
     */
    private void addDateSection() {
        Date date = this.callbacks.getDate();
        SectionItemBuilder builder = newObjectItem(DATE, date);

        if (date != null) builder.withTime(date.getTime());

        addSection(builder.build());
    }

    /**
     * Left out when there is no source or the source reports no units; buildings follow the same
     * rule.
     */
    private void addUnitsSection() {
        if (unitsSource != null && unitsSource.getUnitCount() > 0) {
            this.addSection(newObjectItem(UNITS, null).build());
        }
    }

    /**
     * Skips habitats the callbacks mark unselectable, and ids with no row in habitatItems, such as
     * habitats of a hidden type.
     */
    private void addHabitatToType(Habitat habitat) {
        final int habitatId = habitat.getId();
        if (!callbacks.isSelectable(habitat)) return;
        BelsaRenBuilder item = (BelsaRenBuilder) this.habitatItems.get(habitatId);
        if (item != null) habitatsByType.putHabitat(habitat, item);
    }

    /**
     * Header text becomes an info row and footer text, in addSecondSection, a plain text row; a
     * null text adds nothing.
     */
    private void addFirstSection() {
        final String description = this.callbacks.getHeaderText();
        if (description != null) {
            this.addSection(SectionItems.infoText(description));
        }
    }

    private void addSecondSection() {
        final String description = this.callbacks.getFooterText();
        if (description != null) {
            this.addSection(SectionItems.text(description));
        }
    }

    private void addUpgradeSection() {
        if (upgradeSource != null) {
            this.addSection(newObjectItem(UPGRADE, null).build());
        }
    }

    private void addTroopSection() {
        if (troopSource != null) {
            this.addSection(newObjectItem(TROOPS, null).build());
        }
    }

    private void addResearchSection() {
        if (researchSource != null) {
            this.addSection(newObjectItem(RESEARCH, null ).build());
        }
    }

    /**
     * One toggle row per shown type; IxroTraEventListener casts its Pair payload to
     * Pair<ValueHolder<Integer>, PublicType>.
     */
    private void addTypeToggles() {
        for (final PublicType type : PublicType.values()) {
            if (callbacks.isTypeShown(type)) {
                this.addSection(newObjectItem(TYPE, Pair.create(new Toggle(type), type)
                ).build());
            }
        }
    }

    /**
     * Read-only view of typeStates for one type, so the toggle row shows the state computed by
     * updateTypeStates.
     */
    class Toggle implements ValueHolder<Integer> {
        private final PublicType type;

        Toggle(PublicType type) {
            this.type = type;
        }

        @Override
        public Integer getValue() {
            return typeStates.get(type.id);
        }

        /**
         * The row's state changes only through setTypeActive and updateTypeStates, not through
         * this holder.
         */
        @Override
        public void setValue(Integer value) {
            // empty
        }
    }

    /**
     * The slider row carries no object payload; IxroTraEventListener reads the value from the
     * event instead.
     */
    private void addSectionSection() {
        if (sectionSource != null) {
            this.addSection(ObjectItems.ofObject(
                            BkSlider.class,
                            null)
                             .withType(SECTION)
                             .build()
            );
        }
    }

    private void addBuildingsSection() {
        if (buildingsSource != null && buildingsSource.getBuildingCount() > 0) {
            this.addSection(newObjectItem(BUILDINGS, null).build());
        }
    }

    private void addHabitatSection() {
        if (habitatSource != null) {
            this.addSection(newObjectItem(HABITAT, null).build());
        }
    }

    /**
     * Every row is added here, so the spacer rule covers all of them. Example:
     * withUnitsSource(source, true) places a spacer right after the UNITS row.
     */
    private void addSection(SectionItem item) {
        this.items.add(item);
        // item types flagged in the builder get a spacer after them
        if (ArrayUtils.contains(this.selectedHabitatIds, item.getType())) {
            this.items.add(SectionItems.spacer());
        }
    }

    /**
     * Each group is a SparseArray keyed by habitat id. Every method except addType looks its type
     * up with get and expects addType to have run for that type already; the model constructor
     * does this for all types.
     */
    private static class HabitatTypeIndex {
        private final Map<PublicType, SparseArray<BelsaRenBuilder>> habitatsByType;

        public HabitatTypeIndex() {
            this.habitatsByType = new HashMap<PublicType, SparseArray<BelsaRenBuilder>>(PublicType.values().length);
        }

        /**
         * Replaces any existing group with an empty one, so calling it clears that type's
         * selection.
         */
        public void addType(PublicType type) {
            habitatsByType.put(type, new SparseArray<BelsaRenBuilder>(0));
        }

        public Collection<SparseArray<BelsaRenBuilder>> values() {
            return this.habitatsByType.values();
        }

        public int countOfType(PublicType type) {
            return habitatsByType.get(type).size();
        }

        public boolean containsHabitat(Habitat habitat) {
            PublicType type = habitat.getPublicType();
            return habitatsByType.get(type).indexOfKey(habitat.getId()) >= 0;
        }

        public void putHabitat(Habitat habitat, BelsaRenBuilder item) {
            PublicType type = habitat.getPublicType();
            habitatsByType.get(type).put(habitat.getId(), item);
        }

        public void removeHabitat(Habitat habitat) {
            final int habitatId = habitat.getId();
            PublicType type = habitat.getPublicType();
            habitatsByType.get(type).remove(habitatId);
        }
    }

    /**
     * A habitat row whose toggle is backed by membership in habitatsByType rather than a stored
     * flag.
     */
    private class HabitatItem extends BelsaRenBuilder {
        private final ValueHolder<Boolean> toggle = new ValueHolder<Boolean>() {
            @Override
            public Boolean getValue() {
                return habitatsByType.containsHabitat(habitat);
            }

            @Override
            public void setValue(Boolean value) {
                if (value) {
                    habitatsByType.putHabitat(habitat, HabitatItem.this);
                } else {
                    habitatsByType.removeHabitat(habitat);
                }

                updateTypeStates();
                saveSelection();
            }
        };

        public HabitatItem(Habitat habitat, ModelContext callbacks) {
            super(habitat, callbacks, context);
        }

        @Override
        public ValueHolder<Boolean> getToggle() {
            return this.toggle;
        }
    }

    /**
     * Counts the rows of the type that the callbacks mark selectable, whether selected or not;
     * updateTypeStates compares this with the selected count.
     */
    private int countActiveOfType(PublicType type) {
        int sum = 0;
        for (int i = 0; i < habitatItems.size(); i++) {
            BelsaRenBuilder item = (BelsaRenBuilder) habitatItems.valueAt(i);
            Habitat habitat = item.getHabitat();
            if (habitat.getPublicType().equals(type) && callbacks.isSelectable(habitat)) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Passes the callbacks' selection key through the context's key builder; callers check
     * hasHabitatKey first.
     */
    private String savedPreferenceKey () {
        return this.context.keyBuilder.buildKey(this.callbacks.getSelectionKey());
    }

    /**
     * Unless the stored string is empty and there is no troop source, clears every type group and
     * state and re-adds the listed habitats. Ids not found among the player's habitats, or without
     * an eligible row, are dropped. Otherwise the index is left as it was, and type states are
     * recomputed in both cases.
     */
    private void restoreSelection() {
        String savedString = hasHabitatKey() ? this.context.getPreferences().getString(savedPreferenceKey(), "") : null;
        boolean restoredTroop = this.troopSource != null;
        if (!"".equals(savedString) || restoredTroop) {
            for (PublicType type : PublicType.values()) {
                habitatsByType.addType(type);
                typeStates.put(type.id, -1);
            }
            // the troop source's habitats take precedence over the saved selection
            final int[] ids = restoredTroop ? this.troopSource.getHabitatIds() : Strings.parseIntArray(savedString);

            HabitatList habitats = this.context.session.player.getHabitats();
            for (int id : ids) {
                final Habitat habitat = habitats.findById(id);

                if (habitat != null) {
                    addHabitatToType(habitat);
                }
            }
        }

        updateTypeStates();
    }

    /**
     * addType first empties the type's group, so deactivating deselects the whole type and
     * activating reselects every selectable habitat of it. Example: with two of three selectable
     * habitats selected (state 0), active true puts all three in the group and the state becomes
     * 1.
     */
    public void setTypeActive(PublicType type, boolean active) {
        this.habitatsByType.addType(type);
        this.typeStates.put(type.id, active ? 1 : 0);

        if (active) {
            for (int i = 0; i < this.habitatItems.size(); i++) {
                BelsaRenBuilder item = (BelsaRenBuilder) this.habitatItems.valueAt(i);
                final Habitat habitat = item.getHabitat();
                final boolean isType = habitat.getPublicType().equals(type);
                if (isType && callbacks.isSelectable(habitat)) {
                    this.habitatsByType.putHabitat(habitat, item);
                }
            }
        }

        updateTypeStates();
        saveSelection();
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        switch (type) {
            case DATE:
            case TYPE:
            case TROOPS:
            case BUILDINGS:
            case UNITS:
            case HABITAT:
            case RESEARCH:
            case IxroTraModel.UPGRADE:
                return SectionCellFactory.spacerFactory;
            case IxroTraModel.HABITATS:
                return SectionCellFactory.habitatFactory;
        }
        return null;
    }

    /**
     * Does nothing without a selection key; otherwise stores the ids from getSelectedHabitatIds as
     * one string, which apply writes asynchronously.
     */
    private void saveSelection() {
        if (!hasHabitatKey()) return;

        SharedPreferences preferences = this.context.getPreferences();
        preferences.edit()
                .putString(savedPreferenceKey(), Strings.formatIntArray(this.getSelectedHabitatIds()))
                .apply();
    }

    private boolean hasHabitatKey() {
        return callbacks.getSelectionKey() != null;
    }

    private void updateTypeStates() {
        // -1: no selectable habitat of the type, 1: all of them selected, 0: some selected
        for (PublicType type : PublicType.values()) {
            // Example: three selectable habitats of a type with two selected give 0 and with all
            // three selected give 1; a type with none selectable gives -1 whatever is selected.
            final int active = countActiveOfType(type);
            if (active == 0) {
                typeStates.put(type.id, -1);
            } else if (active == habitatsByType.countOfType(type)) {
                typeStates.put(type.id, 1);
            } else {
                typeStates.put(type.id, 0);
            }
        }
    }

    /**
     * Every type starts at -1 with an empty group, so HabitatTypeIndex lookups always find a
     * group.
     */
    private IxroTraModel(BkContext context, ModelContext callbacks) {
        this.context = context;
        this.callbacks = callbacks;

        PublicType[] types = PublicType.values();
        this.typeStates = new SparseIntArray(types.length);
        this.habitatsByType = new HabitatTypeIndex();

        for (PublicType type : types) {
            this.typeStates.put(type.id, -1);
            this.habitatsByType.addType(type);
        }
    }

    /**
     * Creates the model at once and records which row types were passed with selected set to true;
     * build copies them into selectedHabitatIds for the spacer rule in addSection. The
     * one-argument overloads pass false, and the upgrade source has only the two-argument form.
     */
    public static class Builder {
        private final IxroTraModel model;
        private final SortedIntSet selected = new SortedIntSet();

        public Builder(BkContext context, ModelContext callbacks) {
            this.model = new IxroTraModel(context, callbacks);
        }

        /**
         * Returns the same model on each call, refreshing selectedHabitatIds from the current set.
         */
        public IxroTraModel build() {
            this.model.selectedHabitatIds = this.selected.toArray();
            return this.model;
        }

        public Builder withUnitsSource(UnitsSource unitsSource) {
            return withUnitsSource(unitsSource, false);
        }

        public Builder withUnitsSource(UnitsSource unitsSource, boolean selected) {
            this.model.unitsSource = unitsSource;
            if (selected) {
                this.selected.add(UNITS);
            }
            return this;
        }

        public Builder withUpgradeSource(UpgradeSource upgradeSource, boolean selected) {
            this.model.upgradeSource = upgradeSource;
            if (selected) {
                this.selected.add(UPGRADE);
            }
            return this;
        }

        public Builder withTroopSource(TroopSource troopSource) {
            return withTroopSource(troopSource, false);
        }

        public Builder withTroopSource(TroopSource troopSource, boolean selected) {
            this.model.troopSource = troopSource;
            if (selected) {
                this.selected.add(TROOPS);
            }
            return this;
        }

        public Builder withResearchSource(ResearchSource researchSource) {
            return withResearchSource(researchSource, false);
        }

        public Builder withResearchSource(ResearchSource researchSource, boolean selected) {
            this.model.researchSource = researchSource;
            if (selected) {
                this.selected.add(RESEARCH);
            }
            return this;
        }

        public Builder withSectionSource(SectionSource sectionSource) {
            return withSectionSource(sectionSource, false);
        }

        public Builder withSectionSource(SectionSource sectionSource, boolean selected) {
            this.model.sectionSource = sectionSource;
            if (selected) {
                this.selected.add(SECTION);
            }
            return this;
        }

        public Builder withBuildingsSource(BuildingsSource buildingsSource) {
            return withBuildingsSource(buildingsSource, false);
        }

        public Builder withBuildingsSource(BuildingsSource buildingsSource, boolean selected) {
            this.model.buildingsSource = buildingsSource;
            if (selected) {
                this.selected.add(BUILDINGS);
            }
            return this;
        }

        public Builder withHabitatSource(HabitatSource habitatSource) {
            return withHabitatSource(habitatSource, false);
        }

        public Builder withHabitatSource(HabitatSource habitatSource, boolean selected) {
            this.model.habitatSource = habitatSource;
            if (selected) {
                this.selected.add(HABITAT);
            }
            return this;
        }

    }

    /**
     * Row type ids. They are shared with IxroTraEventListener through static imports, so each
     * value must stay distinct.
     */
    static final int DATE = 2;
    static final int TYPE = 1;
    static final int HABITAT = 6;
    static final int TROOPS = 7;
    static final int SECTION = 8;
    static final int BUILDINGS = 4;
    static final int UNITS = 5;
    static final int UPGRADE = 9;
    static final int RESEARCH = 3;
    /**
     * HABITATS is the 0 that fillHabitats passes as the habitat row type.
     */
    static final int HABITATS = 0;
}
