/*
 * Edits the player's WelveRa preferences, which are a set of selected level ids and one chosen
 * level, and saves them only when they changed. readArguments loads both values from the player
 * and keeps copies of them. The submit button compares the current values with those copies. If
 * nothing differs the screen just closes; otherwise saveSupportSettings is sent, after which the
 * screen closes and observers are notified. The two holders handed to the section binder and event
 * listener edit the set and level in place. The holder's bulk operations act on
 * getAvailableLevels, which depends on the player's full access.
 */
package com.dorrefen.bk.ui.alliance.welvera;

import android.view.View;

import app.listeners.SelectionHandler;
import sectionlist.ValueHolder;
import app.welvera.WelveRaSelectionSection;
import app.welvera.WelveRaSettingCellBinder;
import app.welvera.WelveRaSettingEventListener;
import app.util.ArrayUtils;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.engine.net.NetworkException;

import network.NetworkRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WelveRaSettingController extends ListViewController {
    public static final int[] LEVEL_CHOICES = new int[]{5, 3, 2, 1};

    private WelveRaSelectionSection summarySection;
    private WelveRaSettingEventListener levelSection;

    /**
     * Returned as is by getAvailableLevels to players with full access, so callers get this array
     * itself and not a copy.
     */
    private final int[] ALL_LEVELS =new int[] {
            4,
            3,
            2,
            1,
            0,
            -1,
    };
    /**
     * Currently selected level.
     */
    private int selectedLevel;
    /**
     * Null until readArguments runs; every selection holder method dereferences it.
     */
    private Set selectedIds;
    /**
     * Exposes selectedLevel to the section. setValue casts its argument, so a value that is not an
     * Integer throws and a null one fails on unboxing.
     */
    private final ValueHolder levelHolder = new ValueHolder() {
        @Override
        public void setValue(final Object aValue) {
            setLevel((Integer) aValue);
        }

        public void setLevel(final Integer aValue) {
            selectedLevel = aValue;
        }

        @Override
        public Integer getValue() {
            return selectedLevel;
        }
    };

    private int initialLevel;
    /**
     * Snapshot taken in readArguments and compared on submit; it is never changed afterwards.
     */
    private final Set originalIds = new HashSet();
    private final SelectionHandler selectionHolder = new SelectionHandler() {
        @Override
        public void add(final Object aId) {
            addSelected((Integer) aId);
        }

        // True only when every available level is selected. For a player without full access that
        // means just level 0 is selected.
        @Override
        public boolean isActive() {
            int[] levels = getAvailableLevels();

            for (int level : levels) {
                if (!selectedIds.contains(level)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public void clear() {
            // Adds every available level to the selection, which selects them all. Ids outside the
            // available list are kept.
            int[] levels2 = getAvailableLevels();
            for (int level : levels2) {
                selectedIds.add(level);
            }
        }

        @Override
        public Set getItems() {
            return selectedIds;
        }

        @Override
        public void close() {
            // Removes every available level from the selection, while any other ids remain.
            int[] levels1 = getAvailableLevels();

            for (int level : levels1) {
                selectedIds.remove(level);
            }
        }

        @Override
        public void remove(final Object aId) {
            removeSelected((Integer) aId);
        }

        public void removeSelected(final Integer aId) {
            selectedIds.remove(aId);
        }

        public void addSelected(final Integer aId) {
            selectedIds.add(aId);
        }
    };

    /**
     * @param a
     *            first set.
     * @param b
     *            second set.
     * @return True if sets differ from each other by at least one element.
     */
    protected static boolean setsDiffer(final Set a, final Set b) {
        // Sets of equal size in which every element of a is in b are equal. Example: {1,2} and
        // {1,3} have the same size, but 2 is missing from b, so the result is true. Elements must
        // be Integers, or the cast throws.
        if (a.size() != b.size()) {
            return true;
        }
        for (final Object part : a) {
            final int id = (Integer) part;
            if (!b.contains(id)) {
                return true;
            }
        }
        return false;
    }

    public static void show(final Controller aParent) {
        aParent.openController(WelveRaSettingController.class, null);
    }

    protected static Set loadSelectedIds(final BkContext aContext) {
        int[] ids = aContext.session.player.getWelveRaIds();
        // A new set is built, so edits to the selection do not touch the player's data until it is
        // saved.
        Set r = new HashSet(ids.length);
        for (int id : ids) {
            r.add(id);
        }
        return r;
    }

    protected static int loadSelectedLevel(final BkContext context) {
        return context.session.player.getWelveRaLevel();
    }

    private void saveBridgeSettings() {
        // The ids are copied into an array when the save starts, but selectedLevel is read only
        // when execute runs.
        final int[] ids = ArrayUtils.toIntArray(this.selectedIds);
        final BkSession session = this.getSession();

        this.executeRequest(new NetworkRequest() {
            @Override
            public void execute() throws NetworkException {
                session.saveSupportSettings(ids, selectedLevel);
            }

            @Override
            public void onStart() {
                // Runs the close and the notification with the observer type constant together,
                // after the request's execute step.
                closeController();
                notifyObservers(getBkContext(), "ObType_SUPPORT_BRIDGE");
            }
        });
    }

    @Override
    public String getControllerName() {
        return "WelveRaSettingController";
    }

    @Override
    protected void initDataSources() {
        this.summarySection = new WelveRaSelectionSection(this);
        this.levelSection = new WelveRaSettingEventListener(this, this.selectionHolder, this.levelHolder);

    }

    @Override
    protected List createSections() {
        List r = new ArrayList(1);
        this.summarySection.buildRows(this.getBkContext());
        r.add(new WelveRaSettingCellBinder(this.summarySection, this.getBkActivity(), this.levelSection, this.selectionHolder, this.levelHolder));
        return r;
    }

    @Override
    public void readArguments() {
        super.readArguments();

        this.setTitleText(this.getResourceString(R.string.preferences));
        this.setRightButton(R.drawable.button_submit, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The screen closes without a request only when both the set and the level are
                // unchanged; a difference in either one triggers a save.
                if (!setsDiffer(originalIds, selectedIds) && initialLevel == selectedLevel) {
                    closeController();
                    return;
                } else {
                    saveBridgeSettings();
                }
            }
        });
        this.selectedIds = loadSelectedIds(this.getBkContext());
        this.selectedLevel = loadSelectedLevel(this.getBkContext());

        // copy initial values to detect changes
        this.originalIds.addAll(this.selectedIds);
        this.initialLevel = this.selectedLevel;
    }



    /**
     * With full access this returns the six levels 4 down to -1. Otherwise it returns a new
     * one-element array holding 0.
     */
    public int[] getAvailableLevels() {
        if (getBkContext().session.player.hasFullAccess()) {
            return ALL_LEVELS;
        } else {
            return new int[] {0};
        }
    }
}
