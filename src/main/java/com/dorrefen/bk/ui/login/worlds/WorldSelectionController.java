/*
 * Builds the start screen's world list as a single section: the data source loads the worlds when
 * sections are created, and one section wraps that data source together with an event listener
 * tied to this controller. Row refreshes that the section asks for come back through handleAction.
 */
package com.dorrefen.bk.ui.login.worlds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.common.controller.ListViewController;

import java.util.ArrayList;
import java.util.List;

import app.fenravo.WorldSelectionDataSource;
import app.fenravo.WorldSelectionEventListener;
import app.fenravo.WorldSelectionSection;
import app.listeners.SectionCommandHandler;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * The world list of the start screen: played, recommended and more worlds; picking one selects it
 * and goes back.
 */
public class WorldSelectionController extends ListViewController implements SectionCommandHandler {

    private WorldSelectionDataSource dataSource;
    private WorldSelectionEventListener listener;

    @Override
    public String getControllerName() {
        return "WorldSelectionController";
    }

    @Override
    protected void initDataSources() {
        dataSource = new WorldSelectionDataSource();
        listener = new WorldSelectionEventListener(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.choose_a_world;
    }

    @Override
    protected List createSections() {
        // Worlds are reloaded every time the sections are rebuilt, and before the section that
        // reads them is made.
        dataSource.loadWorlds(getContext());
        List sections = new ArrayList(1);
        sections.add(new WorldSelectionSection(dataSource, getActivity(), listener, this));
        return sections;
    }

    /** Timed rows (vacation countdowns): rebinds them. */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
        // Every row whose type is among itemTypes and that has an item class gets its cells
        // refreshed; rows without an item class are skipped.
        for (Object o : section.getSectionItems()) {
            SectionItem item = (SectionItem) o;
            for (int type : itemTypes) {
                if (item.getType() == type && item.getItemClass() != null) {
                    refreshCells(item.getItemClass(), type);
                }
            }
        }
    }
}
