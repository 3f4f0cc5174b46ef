/*
 * Base for the entries of the mass-action menu. Each entry holds its resolved text, its icon and a
 * sort order. isAvailable decides whether the entry is shown, and isEnabled compares the player's
 * habitat count with getRequiredCount. Menus sort the entries by order through compareTo.
 */
package com.dorrefen.bk.ui.ixrotra;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.ui.common.controller.ListViewController;

/**
 * One action of the mass-action menu: its text, icon and place in the list, and the number of
 * habitats the player needs before it can be used.
 */
public abstract class IxroTraAction implements Comparable<IxroTraAction> {

    /** Habitats a player needs before mass actions make sense. */
    public static final int DEFAULT_REQUIRED_HABITATS = 2;

    public final String text;
    private final int order;
    private final int icon;
    private final int numberOfHabitats;

    protected IxroTraAction(int order, int textRes, int icon, GameConfig settings, int numberOfHabitats,
            BkContext context) {
        this.order = order;
        // The text is resolved once, when the action is built, so later calls never need the
        // context.
        this.text = context.getString(textRes);
        this.icon = icon;
        this.numberOfHabitats = numberOfHabitats;
    }

    public int getIcon() {
        return icon;
    }

    public int getRequiredCount() {
        // Subclasses that need a different number of habitats override this.
        return DEFAULT_REQUIRED_HABITATS;
    }

    /** Shown at all (the feature is on in this world). */
    public boolean isAvailable() {
        return true;
    }

    /** Usable: the player has enough habitats. */
    public boolean isEnabled() {
        // Example: a player with 1 habitat gets 1 >= 2, which is false, so the action is disabled;
        // with 2 habitats it is enabled.
        return numberOfHabitats >= getRequiredCount();
    }

    /** Opens the action's screen from the menu. */
    public abstract void execute(ListViewController controller);

    @Override
    public int compareTo(IxroTraAction other) {
        // Actions are sorted in ascending order. Integer.compare cannot overflow, unlike
        // subtracting the two values.
        return Integer.compare(order, other.order);
    }
}
