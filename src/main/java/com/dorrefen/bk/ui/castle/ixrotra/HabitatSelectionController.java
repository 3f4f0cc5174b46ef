/*
 * Shows the player's habitats in one section fed by a HabitatSelectionAdapter, and makes a chosen
 * habitat the current one. createSections copies the player's habitat array into a fresh list on
 * every rebuild and lets the adapter load its items. selectHabitat switches the session's habitat,
 * notifies PLAYER observers so other screens rebuild, and closes this screen. The
 * IxroTraController methods pass unit and resource row building to the given builder.
 */
package com.dorrefen.bk.ui.castle.ixrotra;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.ixrotra.IxroTraController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.building.HabitatSelectionSection;
import app.habitat2.BelsaRenBuilder;
import app.ixrotra.HabitatSelectionAdapter;
import app.ixrotra.HabitatSelectionEventListener;
import app.listeners.SectionCommandHandler;
import binding.BaseSection;
import sectionlist.SectionItem;

/**
 * The player's habitats with their units and resources, and a summary row over all of them;
 * picking one makes it the current habitat.
 */
public class HabitatSelectionController extends ListViewController
        implements IxroTraController, SectionCommandHandler {

    /**
     * Created once in initDataSources and reused across rebuilds; the listener forwards user
     * actions to this controller.
     */
    private HabitatSelectionAdapter adapter;
    private HabitatSelectionEventListener listener;

    @Override
    public String getControllerName() {
        return "HabitatSelectionController";
    }

    @Override
    public void readArguments() {
        setObserverType(Controller.OBSERVER_TYPE.PLAYER.key());
    }

    @Override
    protected int getTitleResId() {
        return R.string.habitat_list;
    }

    @Override
    protected void initDataSources() {
        adapter = new HabitatSelectionAdapter(this);
        listener = new HabitatSelectionEventListener(this);
    }

    @Override
    protected List createSections() {
        BkContext context = getContext();
        HabitatList habitats = context.session.player.getHabitatList();
        // A player with no habitat list gets an empty list, not null. The array is copied into a
        // new ArrayList on each rebuild, so the adapter never holds the HabitatList's own array.
        adapter.setHabitats(habitats == null ? new ArrayList() : new ArrayList(Arrays.asList(habitats.getHabitats())));
        adapter.loadItems(context);
        List sections = new ArrayList(1);
        sections.add(new HabitatSelectionSection(adapter, getActivity(), listener, this, this));
        return sections;
    }

    /** Makes the habitat the current one and goes back. */
    public void selectHabitat(Habitat habitat) {
        BkContext context = getContext();
        // The order matters: the session switches first, then PLAYER observers are notified so
        // they rebuild with the new habitat, and only then does this screen close.
        context.session.selectHabitat(habitat.getId());
        Controller.notifyObservers(context, Controller.OBSERVER_TYPE.PLAYER.key());
        close();
    }

    @Override
    public List getUnitRows(BelsaRenBuilder builder) {
        // Passes the controller's context to the builder; the rows come entirely from the builder.
        return builder.buildUnitRows(getContext());
    }

    @Override
    public List getResourceRows(BelsaRenBuilder builder) {
        return builder.buildResourceRows(getContext());
    }

    /**
     * Rebinds only items whose type is listed and that have a cell class; other rows keep their
     * current views.
     */
    @Override
    public void handleAction(BaseSection section, int... itemTypes) {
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
