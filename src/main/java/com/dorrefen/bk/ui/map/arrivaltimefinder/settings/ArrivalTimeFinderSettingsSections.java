/*
 * Holds the current action, unit and destination habitat for the settings screen and turns them
 * into the list items: a header, one row per allowed action and a hint text, then a header, one
 * row per offered unit and a hint text. Action rows use subtype 0 and unit rows subtype 1, both
 * given the spacer cell factory. The controller sets the state through the setters and calls build
 * again whenever the list must change.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.section.cell.SectionCellFactory;

import app.util.ArrayUtils;

import sectionlist.BaseItemized;

import sectionlist.SectionItem;

import java.util.ArrayList;

public class ArrivalTimeFinderSettingsSections extends BaseItemized {
    private ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection;
    private PublicHabitat habitat;
    private GameUnit unit;

    @Override
    public SectionCellFactory getViewType(int type) {
        // Any other subtype gets no factory.
        switch (type) {
            case 0:
            case 1:
                return SectionCellFactory.spacerFactory;
            default:
                return null;
        }
    }

    public void build(BkContext context) {
        // Each build replaces the whole item list, so calling it again never duplicates rows.
        this.items = new ArrayList<>();
        addActionSection(context);
        addUnitSection(context);
    }

    private void addActionSection(BkContext context) {
        this.items.add(SectionItem.Builder.infoText(context.getString(R.string.action_selection)));
        // The action rows follow the same allowedFor rules as the stored selection, so the stored
        // choice is always among the rows.
        for (ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection : ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection.allowedFor(context.session.player, habitat)) {
            this.items.add(newObjectItem(0, selection).build());
        }
        this.items.add(SectionItem.Builder.text(context.getString(R.string.choose_the_action_that_you_want_to_use_for_the_target_castle)));
    }

    private void addUnitSection(BkContext context) {
        this.items.add(SectionItem.Builder.infoText(context.getString(R.string.unit_selection)));
        for (GameUnit unit : context.session.gameModel.unitList) {
            // Attack-only units are hidden unless the action allows them
            if (this.selection.requiresUnit() || context.session.settings.attackOnlyUnitIds == null || !ArrayUtils.contains(context.session.settings.attackOnlyUnitIds, unit.primaryKey)) {
                this.items.add(newObjectItem(1, unit).build());
            }
        }
        this.items.add(SectionItem.Builder.text(context.getString(R.string.choose_from_the_unit_type_which_you_want_to_consider_when_outputting_to_castles)));
    }

    public ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection getSelection() {
        return selection;
    }

    public GameUnit getUnit() {
        return unit;
    }

    public void setSelection(ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection) {
        this.selection = selection;
    }

    public void setHabitat(PublicHabitat habitat) {
        this.habitat = habitat;
    }

    public void setUnit(GameUnit unit) {
        this.unit = unit;
    }
}
