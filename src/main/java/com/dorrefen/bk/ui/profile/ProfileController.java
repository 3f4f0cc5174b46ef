/*
 * Builds the player tab as a single list section. Each rebuild fills a ProfileEventBuilder with
 * the current entries and passes it to one ProfileSection, together with a listener bound to this
 * controller. The builder and listener are created once in initDataSources and reused by every
 * createSections call, so initDataSources must have run before the first rebuild.
 */
package com.dorrefen.bk.ui.profile;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.profile.ProfileEventBuilder;
import app.profile.ProfileEventListener;
import app.profile.ProfileSection;

/**
 * The player tab: own name, castles, ranking, gold, notepad, settings, support and protection.
 */
public class ProfileController extends ListViewController {

    private ProfileEventBuilder builder;
    private ProfileEventListener listener;

    @Override
    public String getControllerName() {
        return "ProfileController";
    }

    @Override
    public void readArguments() {
        // setObserverType replaces the observer kinds and the two addObserverType calls extend
        // them, so this order makes the tab receive player, event and translation notifications.
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
        addObserverType(Controller.OBSERVER_TYPE.EVENT.key());
        addObserverType(Controller.OBSERVER_TYPE.TRANSLATIONS.key());
    }

    @Override
    protected void initDataSources() {
        builder = new ProfileEventBuilder();
        listener = new ProfileEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.profile;
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        builder.buildEntries(getContext());
        // the event list row waits for the event texts: they are loaded for a world with events
        if (getSession().settings.eventsEnabled && !getSession().translations.isUpToDate()) {
            getSession().translations.loadTranslations(getActivity());
        }
        sections.add(new ProfileSection(builder, getActivity(), listener, this));
        return sections;
    }
}
