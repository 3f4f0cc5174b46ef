/*
 * Lists every habitat of the player as a check-box row and adds a button that runs one action in
 * all checked habitats through a network request. Subclasses supply the header text, the test for
 * whether a habitat can take part, an optional row text and the request itself. createSections
 * rebuilds the rows on each call. The checked ids live in selected, which bindView reads and the
 * row listener toggles. executeSelected filters those ids against the current habitats before
 * sending, so ids that no longer qualify are dropped at that point.
 */
package com.dorrefen.bk.ui.ixrotra;

import android.view.View;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.section.cell.SectionCellFactory;
import binding.BaseSection;
import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * Base of the mass-action screens: the player's habitats with a check box each (those the action
 * cannot use are disabled), then the button that runs the action in all checked habitats.
 */
public abstract class IxroTraHabitatsController extends ListViewController {

    /**
     * Item types: each habitat row carries a Habitat payload, and the final row carries the button
     * title.
     */
    private static final int ROW_HABITAT = 0;
    private static final int ROW_EXECUTE = 1;

    /**
     * Habitat ids the user has checked, kept in insertion order. It may hold ids of habitats that
     * are no longer selectable, because every reader filters again.
     */
    protected final Set<Integer> selected = new LinkedHashSet<>();
    /**
     * Makes the initial selection apply only once, so later rebuilds of the sections keep the
     * user's own checks.
     */
    private boolean initialized;
    private final Rows rows = new Rows();

    /** The text above the list. */
    protected abstract String getHeaderText(BkContext context);

    /** Whether the action can run in the habitat. */
    protected abstract boolean isSelectable(BkSession session, Habitat habitat);

    /** What the habitat's row says about the action there, or null. */
    protected String getHabitatText(BkSession session, Habitat habitat) {
        return null;
    }

    /** The ids checked when the screen opens (all usable habitats by default). */
    protected Set<Integer> getInitialSelection(BkSession session, List<Habitat> usable) {
        // Default selection: every usable habitat in list order, for example ids {4, 9} when
        // habitats 4 and 9 pass isSelectable.
        Set<Integer> ids = new LinkedHashSet<>();
        for (Habitat habitat : usable) {
            ids.add(habitat.getId());
        }
        return ids;
    }

    /** Sends the action for the checked habitats. */
    protected abstract void execute(BkSession session, List<Habitat> habitats) throws NetworkException;

    @Override
    protected List createSections() {
        BkContext context = getContext();
        BkSession session = context.session;
        List<Habitat> habitats = new ArrayList<>();
        HabitatList list = session.player.getHabitatList();
        if (list != null) {
            for (Habitat habitat : list.getHabitats()) {
                habitats.add(habitat);
            }
        }
        List<Habitat> usable = new ArrayList<>();
        for (Habitat habitat : habitats) {
            if (isSelectable(session, habitat)) {
                usable.add(habitat);
            }
        }
        // Only the first build computes the usable list into the selection; later calls compute it
        // and leave the selection alone.
        if (!initialized) {
            initialized = true;
            selected.addAll(getInitialSelection(session, usable));
        }
        // Rows are rebuilt from the current habitats on every call, so enabled states follow the
        // model.
        rows.build(context, session, habitats);
        List sections = new ArrayList(1);
        sections.add(new RowSection(rows));
        return sections;
    }

    /** Runs the action in the checked habitats and goes back. */
    protected void executeSelected() {
        // Keeps only habitats that are checked and still pass isSelectable right now. With none
        // left it returns without sending anything.
        final BkSession session = getSession();
        final List<Habitat> habitats = new ArrayList<>();
        for (Habitat habitat : session.player.getHabitatList().getHabitats()) {
            if (selected.contains(habitat.getId()) && isSelectable(session, habitat)) {
                habitats.add(habitat);
            }
        }
        if (habitats.isEmpty()) {
            return;
        }
        // The subclass's execute runs inside the request, and the screen is closed from onFinish.
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                IxroTraHabitatsController.this.execute(session, habitats);
            }

            @Override
            public void onFinish() {
                close();
            }
        });
    }

    private class Rows extends sectionlist.BaseSection {
        @Override
        public SectionCellFactory getViewType(int type) {
            // Both row types use the primary cell; any other type gets null.
            return type == ROW_HABITAT || type == ROW_EXECUTE ? SectionCellFactory.primaryCellFactory : null;
        }

        /**
         * Item order: header text, one row per habitat (disabled when it cannot take the action),
         * a spacer, then the button row, whose payload is the title text.
         */
        void build(BkContext context, BkSession session, List<Habitat> habitats) {
            items = new ArrayList();
            items.add(SectionItem.SectionItems.infoText(getHeaderText(context)));
            for (Habitat habitat : habitats) {
                items.add(newObjectItem(ROW_HABITAT, habitat).setEnabled(isSelectable(session, habitat)).build());
            }
            items.add(SectionItem.SectionItems.spacer());
            items.add(newObjectItem(ROW_EXECUTE, getTitleText()).build());
        }
    }

    private class RowSection extends BaseSection {
        RowSection(Rows rows) {
            super(rows, IxroTraHabitatsController.this.getActivity(), new RowListener());
        }

        @Override
        public void bindView(View view, SectionItem item) {
            // Habitat rows show icon, name, optional secondary text and a check box tied to
            // selected. The button row is enabled while any id is in selected.
            PrimaryCell cell = (PrimaryCell) view;
            BkSession session = context.session;
            if (item.getType() == ROW_HABITAT) {
                Habitat habitat = (Habitat) item.getPayload();
                boolean usable = isSelectable(session, habitat);
                cell.setLeftIcon(habitat.getPublicType().getIconResId());
                cell.setPrimaryText(habitat.getName(context));
                String text = getHabitatText(session, habitat);
                if (text != null) {
                    cell.setSecondaryText(text);
                }
                cell.setRightCheckBox(selected, habitat.getId(), usable);
                cell.setEnabled(usable);
            } else {
                cell.setPrimaryText(String.valueOf(item.getPayload()));
                cell.setLeftIcon(R.drawable.button_multi_castle);
                cell.setEnabled(!selected.isEmpty());
            }
        }
    }

    private class RowListener extends BaseListener {
        RowListener() {
            super(IxroTraHabitatsController.this);
        }

        @Override
        public boolean handleEvent(SectionEvent event) {
            PrimaryCell cell = (PrimaryCell) event.getView();
            if (!cell.isSelectEvent(event)) {
                return false;
            }
            if (event.getItem().getType() == ROW_EXECUTE) {
                executeSelected();
                return true;
            }
            Habitat habitat = (Habitat) event.getItem().getPayload();
            if (!selected.remove(habitat.getId())) {
                selected.add(habitat.getId());
            }
            // Refreshes every primary cell, not just the tapped one, so the button's enabled state
            // follows the new selection.
            refreshCells(PrimaryCell.class, -1);
            return true;
        }
    }
}
