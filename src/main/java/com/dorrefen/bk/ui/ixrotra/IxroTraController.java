/*
 * Describes, per habitat, the row that a BelsaRenBuilder-based list shows: captions, a counter, a
 * timer date, a sort order, unit and resource rows, and whether the row can be picked. Every
 * method has a default, so an implementer overrides only what its screen needs. Several defaults
 * delegate to another method: left captions come from getCaptions, the timer date from
 * getStartDate, and the create methods from the matching get methods. The flags isUnsorted and
 * isCounterHidden are computed from getSortOrder and getCounter, so overriding those two keeps the
 * flags consistent.
 */
package com.dorrefen.bk.ui.ixrotra;

import android.content.Context;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.habitat.Habitat;

import java.util.ArrayList;
import java.util.List;

import app.habitat2.BelsaRenBuilder;
import app.habitat2.CaptionEntry;

/**
 * A screen that lists habitats as rows (BelsaRenBuilder): it says which captions, counters,
 * timers and unit/resource rows each habitat's row shows and whether it can be picked.
 */
public interface IxroTraController {

    /** Captions of the habitat's row, or null. */
    default List<CaptionEntry> getCaptions(Habitat habitat) {
        return null;
    }

    /**
     * No footer rows by default; null rather than an empty list.
     */
    default List getFooterRows(Habitat habitat) {
        return null;
    }

    default int getHeaderHeight(Context context) {
        return 0;
    }

    /** The date the habitat's row counts down to, or null. */
    default BkDeviceDate getStartDate(Habitat habitat) {
        return null;
    }

    default List getResourceRows(BelsaRenBuilder builder) {
        // Returns a new list on each call, so a caller may add to it without touching shared
        // state.
        return new ArrayList();
    }

    default List getUnitRows(BelsaRenBuilder builder) {
        return new ArrayList();
    }

    /** -1: the rows keep their order. */
    default int getSortOrder(Habitat habitat) {
        return -1;
    }

    default boolean isCollapsible(Habitat habitat) {
        return false;
    }

    default boolean isUnsorted(Habitat habitat) {
        // True while getSortOrder keeps its default of -1; an override returning, for example, 2
        // makes this false without overriding it too.
        return getSortOrder(habitat) == -1;
    }

    /** Icon shown at the right of a row, 0 for none. */
    default int getCapacity(Context context) {
        return 0;
    }

    default List createUnitRows(BelsaRenBuilder builder) {
        // Defaults to getUnitRows, so overriding either one is enough for callers of this method.
        return getUnitRows(builder);
    }

    default List createResourceRows(BelsaRenBuilder builder) {
        return getResourceRows(builder);
    }

    default int getMaxValue(Habitat habitat) {
        return 0;
    }

    /** The number shown at the right of the row, -1 for none. */
    default int getCounter(Habitat habitat) {
        return -1;
    }

    default boolean isCounterHidden(Habitat habitat) {
        // Follows getCounter: with the default -1 the counter is hidden, and any other value,
        // including 0, shows it.
        return getCounter(habitat) == -1;
    }

    default List<CaptionEntry> getLeftCaptions(Habitat habitat) {
        // Left captions are the general captions unless overridden.
        return getCaptions(habitat);
    }

    default List<CaptionEntry> getRightCaptions(Habitat habitat) {
        return null;
    }

    default BkDeviceDate getTimerDate(Habitat habitat) {
        // The timer counts down to the start date unless an implementer overrides this.
        return getStartDate(habitat);
    }

    default boolean isSelectable(Habitat habitat) {
        return true;
    }
}
