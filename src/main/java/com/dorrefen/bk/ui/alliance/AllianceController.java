/*
 * Shows the alliance tab as a single list section filled by AllianceMenuBuilder. createModels
 * builds the menu builder and the event listener once. Each createSections call repopulates the
 * menu from the current context before wrapping it in a section, so rebuilt sections follow the
 * player's alliance state.
 */
package com.dorrefen.bk.ui.alliance;

import app.alliance4.AllianceEventListener;
import app.alliance4.AllianceMenuBuilder;
import app.alliance4.AllianceSectionBinder;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The alliance tab: the own alliance's menu (profile, members, chat, forum, reports, reservations,
 * help, clashes, diplomacy, invitations, disband, leave), or without an alliance the rankings,
 * the form to found one and the applications sent.
 */
public class AllianceController extends ListViewController {

    private AllianceMenuBuilder menuBuilder;
    private AllianceEventListener eventListener;

    @Override
    public String getTag() {
        return "AllianceController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.alliance;
    }

    @Override
    protected void createModels() {
        // createSections relies on these two objects, so they must exist before it runs.
        this.menuBuilder = new AllianceMenuBuilder();
        this.eventListener = new AllianceEventListener(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Alliance and player changes are tracked alongside what the base class loads.
        addTrackingType("ObType_ALLIANCE");
        addTrackingType("ObType_PLAYER");
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        // Filled again on every rebuild instead of once, so the entries match the player's current
        // state.
        this.menuBuilder.populateMenu(getContext());
        // The same builder and listener are shared by every section built.
        sections.add(new AllianceSectionBinder(this.menuBuilder, getSectionContext(), this.eventListener));
        return sections;
    }
}
