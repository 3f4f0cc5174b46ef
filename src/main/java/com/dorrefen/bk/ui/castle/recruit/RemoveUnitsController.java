/*
 * Lets the player pick amounts of the current habitat's units to disband and sends one request for
 * them. The selected map keeps the chosen amount per unit id across rebuilds. createSections
 * clamps it to the units still present. setUnitCount updates it from the sliders, and removeUnits
 * sends the positive amounts in one request.
 */
package com.dorrefen.bk.ui.castle.recruit;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.recruit.RemoveUnitsDataSource;
import app.recruit.RemoveUnitsEventListener;
import app.recruit.RemoveUnitsSection;
import network.NetworkRequest;
import sectionlist.SectionItem;

/**
 * Disbanding units of the current habitat: one slider per unit kind, then the disband button.
 */
public class RemoveUnitsController extends ListViewController {

    private RemoveUnitsDataSource dataSource;
    private RemoveUnitsEventListener listener;
    /**
     * Unit id to chosen amount; final and shared with the data source, it survives rebuilds until
     * a disband finishes.
     */
    private final SparseIntArray selected = new SparseIntArray();

    public static void openRemoveUnits(Controller parent) {
        parent.showController(RemoveUnitsController.class, null);
    }

    @Override
    public String getControllerName() {
        return "RemoveUnitsController";
    }

    @Override
    protected int getTitleResId() {
        return R.string.disband_units;
    }

    @Override
    protected void initDataSources() {
        dataSource = new RemoveUnitsDataSource();
        listener = new RemoveUnitsEventListener(this);
    }

    @Override
    protected List createSections() {
        Habitat habitat = getSession().getCurrentHabitat();
        // Present counts per unit id for the habitat, which may be null.
        SparseIntArray present = habitat.getUnits().getCounts();
        SparseIntArray units = new SparseIntArray();
        // Only unit kinds with a positive count are kept, so rows never appear for units the
        // habitat no longer has.
        for (int i = 0; present != null && i < present.size(); i++) {
            if (present.valueAt(i) > 0) {
                int unitId = present.keyAt(i);
                // Clamps the old choice to what is present. For example, 30 chosen with 20 left
                // gives 20. A unit never chosen reads 0 from SparseIntArray's default.
                units.put(unitId, Math.min(selected.get(unitId), present.valueAt(i)));
            }
        }
        // selected is refilled rather than replaced, because it is final and the data source
        // receives this same array.
        selected.clear();
        for (int i = 0; i < units.size(); i++) {
            selected.put(units.keyAt(i), units.valueAt(i));
        }
        dataSource.setUnits(selected);
        dataSource.buildSections(getContext());
        List sections = new ArrayList(1);
        sections.add(new RemoveUnitsSection(dataSource, getActivity(), listener));
        return sections;
    }

    /** A slider moved: remembers the amount and updates the disband button. */
    public void setUnitCount(int unitId, int count) {
        // Stores the raw count without clamping; the next createSections clamps it to the units
        // present.
        selected.put(unitId, count);
        for (Object o : dataSource.getItems()) {
            SectionItem item = (SectionItem) o;
            // Only rows of item type 2 are rebound; other rows keep their views.
            if (item.getType() == 2 && item.getItemClass() != null) {
                refreshCells(item.getItemClass(), 2);
            }
        }
    }

    /** Disbands the chosen units. */
    public void removeUnits() {
        // Habitat id and counts are captured before the request, so the background work uses fixed
        // values even if the selection or habitat changes meanwhile.
        final int habitatId = getSession().getCurrentHabitat().getId();
        final SparseIntArray counts = new SparseIntArray();
        for (int i = 0; i < selected.size(); i++) {
            // Zero amounts are dropped; if nothing remains, no request is sent.
            if (selected.valueAt(i) > 0) {
                counts.put(selected.keyAt(i), selected.valueAt(i));
            }
        }
        if (counts.size() == 0) {
            return;
        }
        runRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                // The orders are keyed by habitat id, holding the single current habitat with its
                // unit counts.
                SparseArray orders = new SparseArray(1);
                orders.put(habitatId, counts);
                getSession().dismissUnits(orders);
            }

            @Override
            public void onFinish() {
                // The selection is cleared before closing, so nothing is left selected afterwards.
                selected.clear();
                close();
            }
        });
    }
}
