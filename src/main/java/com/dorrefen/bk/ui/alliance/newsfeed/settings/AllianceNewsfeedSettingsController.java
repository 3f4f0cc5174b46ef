/*
 * Screen that chooses which report kinds the alliance newsfeed shows. It keeps no copy of the
 * choice: building the list and handling a tap both go through AllianceNewsfeedController's
 * preference helpers, so the stored string is the only source of truth. A tap flips one id, writes
 * the whole set back and rebuilds. createSections then reads the new set into the model.
 */
package com.dorrefen.bk.ui.alliance.newsfeed.settings;

import app.elvalin.AllianceNewsfeedSettingsEventListener;
import app.elvalin.AllianceNewsfeedSettingsModel;
import app.elvalin.AllianceNewsfeedSettingsSection;
import app.util.SortedIntSet;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.alliance.BriroRiaType;
import com.dorrefen.bk.ui.alliance.newsfeed.AllianceNewsfeedController;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which kinds of alliance reports the newsfeed shows; a tap switches a kind on or off.
 */
public class AllianceNewsfeedSettingsController extends ListViewController {

    private AllianceNewsfeedSettingsModel settingsModel;
    private AllianceNewsfeedSettingsEventListener settingsListener;

    public static void show(Controller controller) {
        controller.openController(AllianceNewsfeedSettingsController.class, null);
    }

    @Override
    public String getTag() {
        return "AllianceNewsfeedSettingsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.preferences;
    }

    @Override
    protected void createModels() {
        this.settingsModel = new AllianceNewsfeedSettingsModel();
        this.settingsListener = new AllianceNewsfeedSettingsEventListener(this);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // Reloaded from preferences on each rebuild, so the model always shows the last toggle.
        this.settingsModel.setSettings(AllianceNewsfeedController.getTypeSettings(getContext()));
        this.settingsModel.loadItems(getContext());
        sections.add(new AllianceNewsfeedSettingsSection(this.settingsModel, getSectionContext(), this.settingsListener));
        return sections;
    }

    /** Shows or hides the reports of the given kind. */
    public void onReportTypeSelected(BriroRiaType reportType) {
        SortedIntSet settings = AllianceNewsfeedController.getTypeSettings(getContext());
        // Example: with "3,7" stored, tapping kind 7 writes "3", and then tapping 5 writes "3,5".
        // On a feed never configured, the first tap starts from the all-kinds default and removes
        // that kind.
        if (settings.contains(reportType.id)) {
            settings.remove(reportType.id);
        } else {
            settings.add(reportType.id);
        }
        AllianceNewsfeedController.setTypeSettings(getContext(), settings);
        reloadSections();
    }
}
