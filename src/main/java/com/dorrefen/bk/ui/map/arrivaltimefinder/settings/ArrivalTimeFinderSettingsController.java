/*
 * Screen where the player picks the action and unit for one finder type and destination habitat,
 * holding the choices in memory until the submit button stores them. loadState reads the habitat
 * id and type from the arguments built by open, then loads the stored selection and unit;
 * buildSections pushes these into the shared sections data before rebuilding the rows. The
 * listener reports taps back through onSelectionChanged and onUnitSelected, and leaving the screen
 * posts a settings-changed notification whether or not anything was saved.
 */
package com.dorrefen.bk.ui.map.arrivaltimefinder.settings;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.map.arrivaltimefinder.ArrivalTimeFinderController;

import binding.BaseSection;

import app.section.cell.PrimaryCell;

import java.util.ArrayList;
import java.util.List;

public class ArrivalTimeFinderSettingsController extends ListViewController {
    private ArrivalTimeFinderSettingsListener listener;
    private ArrivalTimeFinderController.ArrivalTimeFinderType type;
    private ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection;
    private PublicHabitat habitat;
    private GameUnit unit;
    private ArrivalTimeFinderSettingsSections sections;

    public static void open(Controller controller, ArrivalTimeFinderController.ArrivalTimeFinderType type, PublicHabitat habitat) {
        // The argument keys written here must match the ones loadState reads.
        Bundle args = new Bundle(2);
        args.putInt("destinationHabitatId", habitat.getId());
        args.putSerializable("arrivalTimeFinderType", type);
        controller.getHost().openController(ArrivalTimeFinderSettingsController.class, args);
    }

    @Override
    public String getName() {
        return "ArrivalTimeFinderSettingsController";
    }

    @Override
    protected void initAdapters() {
        listener = new ArrivalTimeFinderSettingsListener(this);
        sections = new ArrivalTimeFinderSettingsSections();
    }

    @Override
    protected List buildSections() {
        // The sections data needs selection and habitat before build, since build calls allowedFor
        // with the habitat and requiresUnit on the selection.
        sections.setSelection(selection);
        sections.setUnit(unit);
        sections.setHabitat(habitat);
        sections.build(getContext());
        List<BaseSection> sectionList = new ArrayList<>(1);
        sectionList.add(new ArrivalTimeFinderSettingsSection(this.sections, getActivity(), listener));
        return sectionList;
    }

    @Override
    public void loadState() {
        super.loadState();
        BkContext context = this.getContext();
        Bundle args = this.getArguments();
        int destinationHabitatId = args.getInt("destinationHabitatId");
        this.habitat = context.session.database.getHabitat(destinationHabitatId);
        this.type = (ArrivalTimeFinderController.ArrivalTimeFinderType) args.getSerializable("arrivalTimeFinderType");
        this.setObType("ObType_NONE");
        // Selection is loaded before the unit because getUnit checks whether the chosen action
        // allows attack-only units.
        this.selection = ArrivalTimeFinderSettings.getSelection(context, this.type, habitat);
        this.unit = ArrivalTimeFinderSettings.getUnit(context, this.type, this.selection);
    }

    @Override
    public void onLeave() {
        // Posted on every exit, including back without submit, so listeners refresh even when
        // nothing changed.
        Controller.postNotification(this.getContext(), ArrivalTimeFinderController.NOTIFICATION_SETTINGS_CHANGED);
        super.onLeave();
    }

    @Override
    public void setupButtons() {
        this.setTitle(R.string.preferences);
        this.setRightButton(R.drawable.button_submit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BkContext context = ArrivalTimeFinderSettingsController.this.getContext();
                // Both values are written only here, so leaving any other way discards the
                // changes.
                ArrivalTimeFinderSettings.saveSelection(context, ArrivalTimeFinderSettingsController.this.type, ArrivalTimeFinderSettingsController.this.selection);
                ArrivalTimeFinderSettings.saveUnit(context, ArrivalTimeFinderSettingsController.this.type, ArrivalTimeFinderSettingsController.this.unit);
                ArrivalTimeFinderSettingsController.this.goBack();
            }
        });
        super.setupButtons();
    }

    public void onSelectionChanged(ArrivalTimeFinderSettings.ArrivalTimeFinderActionSelection selection) {
        this.selection = selection;
        this.sections.setSelection(selection);
        BkContext context = getContext();
        int[] unsupportedUnits = context.session.settings.attackOnlyUnitIds;
        // Switching to or from ATTACK changes which units are listed when attack-only units exist,
        // so the unit is checked again and all rows rebuilt.
        if (unsupportedUnits != null && unsupportedUnits.length > 0) {
            // The list of units depends on the selection, so the unit has to be checked again
            this.unit = ArrivalTimeFinderSettings.getUnit(context, this.type, this.selection);
            reloadSections();
        } else {
            // Only the action cells need to be refreshed
            updateCells(PrimaryCell.class, 0);
        }
    }

    public void onUnitSelected(GameUnit unit) {
        this.unit = unit;
        this.sections.setUnit(unit);
        // Only unit rows (subtype 1) are redrawn so the check mark moves to the new unit.
        updateCells(PrimaryCell.class, 1);
    }
}
