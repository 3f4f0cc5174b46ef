/*
 * Describes one row of a sectioned list: its payload, cell class, a numeric type used to bind and
 * handle it, flags such as selectable or pinned, and optional end times. Static factories create
 * an item, attach it to one shared builder and return that builder. Callers chain setters on it
 * and finish with build, which hands the item back and empties the builder. Views come from a
 * ViewSource, from a ViewTypeProvider, or from neither for plain object items.
 */
package sectionlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.section.cell.SectionCellFactory;
import app.ui.section.SeparatorCell;
import app.util.LongList;
import app.util.TimeUtils;

import com.dorrefen.bk.activity.BkActivity;

import java.util.Date;

public class SectionItem {
    /**
     * Supplies both the view and the cell class for each subtype; items built from it are flagged
     * by usesViewFactory.
     */
    public interface ViewSource {
        View createView(int subType, Context context, ViewGroup parent);
        Class getItemClass(int subType);
    }

    /**
     * Maps a subtype to a cell factory; items built from a provider need a non-null factory for
     * their subtype.
     */
    public interface ViewTypeProvider {
        SectionCellFactory getViewType(int subType);
    }

    public static class SectionItemBuilder extends Builder {
        /**
         * Holds the item under construction between a factory call and build; null otherwise.
         */
        private SectionItem item;

        private void setItem(SectionItem item) {
            this.item = item;
        }

        /** Object items are bound and handled by their type, so the sub type is their type too. */
        public SectionItemBuilder withSubType(int subType) {
            // Setting both keeps type and subType equal, as the provider constructor does.
            item.subType = subType;
            item.type = subType;
            return this;
        }

        @Override
        public SectionItemBuilder withTime(long time) {
            // The list is created on the first added time, so hasTimeline stays false for items
            // without times. Each call appends, so call order becomes index order.
            if (item.timeline == null) {
                item.timeline = new LongList(2);
            }
            item.timeline.add(time);
            return this;
        }

        /** Convenience for calling withTime on a Date object which may be null. */
        public SectionItemBuilder withDate(Date date) {
            // A null date leaves the timeline untouched.
            return date != null ? withTime(date.getTime()) : this;
        }

        @Override
        public SectionItem build() {
            // Clearing the field hands the item over; a setter called after build and before the
            // next factory call finds no item and throws NullPointerException.
            SectionItem current = item;
            item = null;
            return current;
        }

        public SectionItemBuilder withSelectable(boolean selectable) {
            item.selectable = selectable;
            return this;
        }

        public SectionItemBuilder withPinned(boolean pinned) {
            item.pinned = pinned;
            return this;
        }

        public SectionItemBuilder withSecondary(boolean secondary) {
            item.secondary = secondary;
            return this;
        }

        public SectionItemBuilder withType(int type) {
            item.type = type;
            return this;
        }

        /**
         * An alias; this and the following short methods each forward to the matching with method.
         */
        public SectionItemBuilder setSelectable(boolean selectable) {
            return withSelectable(selectable);
        }

        public SectionItemBuilder selectable(boolean selectable) {
            return withSelectable(selectable);
        }

        public SectionItemBuilder setClickable(boolean clickable) {
            return withSelectable(clickable);
        }

        public SectionItemBuilder subType(int subType) {
            return withSubType(subType);
        }

        public SectionItemBuilder setSubType(int subType) {
            return withSubType(subType);
        }

        public SectionItemBuilder setType(int type) {
            return withType(type);
        }

        public SectionItemBuilder setPinned(boolean pinned) {
            return withPinned(pinned);
        }

        public SectionItemBuilder setSecondary(boolean secondary) {
            return withSecondary(secondary);
        }

        public SectionItemBuilder secondary(boolean secondary) {
            return withSecondary(secondary);
        }

        public SectionItemBuilder withTimestamp(long time) {
            return withTime(time);
        }

        public SectionItemBuilder setTimestamp(long time) {
            return withTime(time);
        }

        public SectionItemBuilder withTimeline(long time) {
            return withTime(time);
        }

        public SectionItemBuilder setDate(Date date) {
            return withDate(date);
        }

        /** Position of the item among its kind (e.g. the n-th message), for numbered rows. */
        public SectionItemBuilder index(int index) {
            item.index = index;
            return this;
        }

        /** A disabled item is shown greyed out and cannot be selected. */
        public SectionItemBuilder setEnabled(boolean enabled) {
            item.enabled = enabled;
            // Disabling also clears selectable, but enabling does not restore it; a later
            // withSelectable(true) makes a disabled item selectable again.
            if (!enabled) {
                item.selectable = false;
            }
            return this;
        }

        public SectionItemBuilder setDisabled(boolean disabled) {
            return setEnabled(!disabled);
        }

        public SectionItemBuilder setDeletable(boolean deletable) {
            item.deletable = deletable;
            return this;
        }

        public SectionItemBuilder setSelected(boolean selected) {
            item.selected = selected;
            return this;
        }

        /**
         * Lets the factories fill the private item field of the shared builder.
         */
        static void attachItem(SectionItemBuilder builder, SectionItem item) {
            builder.setItem(item);
        }
    }

    /**
     * One builder serves all items: a factory call replaces any item not yet built, so each chain
     * must reach build before the next item is started.
     */
    private static final SectionItemBuilder DEFAULT_BUILDER = new SectionItemBuilder();

    /**
     * -1 means no subType has been set. The section items' constructor fills it and type with its
     * subType argument.
     */
    private int subType = -1;
    /**
     * Drives binding and event handling; object items start at -1, and the text helpers set -1, -2
     * or -3.
     */
    private int type;
    private final Class itemClass;
    private final Object payload;
    /**
     * True only for items built from a ViewSource.
     */
    private boolean usesViewFactory = false;
    private boolean selectable;
    private boolean pinned;
    private boolean secondary;
    private LongList timeline;
    private ViewTypeProvider provider;
    private ViewSource viewSource;
    private int index;
    private boolean enabled = true;
    private boolean deletable;
    private boolean selected;

    private SectionItem(Class itemClass, Object item) {
        // Object items start selectable and not pinned, with type and subType both -1.
        this(itemClass, item, true, -1, false);
    }

    private SectionItem(Class itemClass, Object item, boolean secondary) {
        this(itemClass, item, true, -1, secondary);
    }

    private SectionItem(Class itemClass, Object item, boolean selectable, int type, boolean secondary) {
        this.itemClass = itemClass;
        this.payload = item;
        this.selectable = selectable;
        this.pinned = false;
        this.type = type;
        this.secondary = secondary;
    }

    private SectionItem(int subType, ViewTypeProvider source, Object payload) {
        this.type = subType;
        this.subType = subType;
        // Throws NullPointerException when the provider has no factory for this subtype.
        this.itemClass = source.getViewType(subType).getCellClass();
        this.provider = source;
        this.payload = payload;
        this.selectable = true;
        this.pinned = false;
        this.secondary = false;
    }

    private SectionItem(int subType, ViewSource source, Object payload) {
        // subType is not set here, so getSubType returns -1 for view-source items.
        this.type = subType;
        this.itemClass = source.getItemClass(subType);
        this.viewSource = source;
        this.payload = payload;
        this.usesViewFactory = true;
        this.selectable = true;
        this.pinned = false;
        this.secondary = false;
    }

    /**
     * These package-level helpers change an item's fields after it is built.
     */
    static LongList timelineOf(SectionItem item) {
        return item.timeline;
    }

    static void setTimeline(SectionItem item, LongList timeline) {
        item.timeline = timeline;
    }

    static void setType(SectionItem item, int type) {
        item.type = type;
    }

    static void setSecondary(SectionItem item, boolean secondary) {
        item.secondary = secondary;
    }

    static void setPinned(SectionItem item, boolean pinned) {
        item.pinned = pinned;
    }

    static void setSelectable(SectionItem item, boolean selectable) {
        item.selectable = selectable;
    }

    static void setSubType(SectionItem item, int subType) {
        item.subType = subType;
    }

    static SectionItemBuilder defaultBuilder() {
        return DEFAULT_BUILDER;
    }

    /**
     * A ViewSource takes precedence over a provider; object items have neither and get null. The
     * subType argument, not the item's own, picks the view.
     */
    public View createView(int subType, BkActivity context, ViewGroup parent) {
        if (viewSource != null) {
            return viewSource.createView(subType, context, parent);
        } else if (provider != null) {
            return provider.getViewType(subType).createCell(context, parent);
        }

        return null;
    }

    /**
     * @return the subType
     */
    public int getSubType() {
        return subType;
    }

    /**
     * @return the item
     */
    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }

    public LongList getTimeline() {
        return timeline;
    }

    public Class getItemClass() {
        return itemClass;
    }

    public boolean hasTimeline() {
        return timeline != null;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean usesViewFactory() {
        return usesViewFactory;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean hasItemClass(Class cls) {
        return itemClass.equals(cls);
    }

    public boolean isSecondary() {
        return secondary;
    }

    /**
     * Return true if there is no timestamp at the given index or it has already passed.
     */
    public boolean isStale(int index) {
        long currentTime = TimeUtils.currentTime();
        // True when there is no timeline, the index is out of range, or
        // TimeUtils.clampedDifference of the stored time and now is not positive. Example: a
        // timeline with one time and index 1 counts as stale.
        return timeline == null || index < 0 || index >= timeline.size() ||
                TimeUtils.clampedDifference(timeline.get(index), currentTime) <= 0;
    }

    /**
     * @param selectable The {@link #selectable} to set.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Object getObject() {
        return payload;
    }

    public boolean isType(Class cls) {
        return hasItemClass(cls);
    }

    public boolean isFinished(int index) {
        return isStale(index);
    }

    public Timers getTimers() {
        // Wraps the item's timeline as is; for an item without times, size() is 0.
        return new Timers(timeline);
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isSelected() {
        return selected;
    }

    /** The item's end times, in the order they were added. */
    public static class Timers {
        private final LongList times;

        Timers(LongList times) {
            this.times = times;
        }

        public long getEndTime(int index) {
            // Throws when there are no times; check size first.
            return times.get(index);
        }

        public int size() {
            return times == null ? 0 : times.size();
        }
    }

    public static abstract class ObjectItems {
        public static SectionItemBuilder ofObject(Class itemClass, Object item) {
            // Attaches the new item to the shared builder and returns that builder, ready for
            // chained setters and build.
            SectionItem objectItem = new SectionItem(itemClass, item);
            SectionItemBuilder.attachItem(SectionItem.defaultBuilder(), objectItem);
            return SectionItem.defaultBuilder();
        }

        public static SectionItemBuilder ofObjectFlagged(Class itemClass, Object item, boolean secondary) {
            SectionItem objectItem = new SectionItem(itemClass, item, secondary);
            SectionItemBuilder.attachItem(SectionItem.defaultBuilder(), objectItem);
            return SectionItem.defaultBuilder();
        }

        public static SectionItem ofObjectWithType(Class itemClass, Object item, int type) {
            // Example: ofObjectWithType(cls, x, 5) gives type 5 but leaves subType at -1, unlike
            // withSubType.
            return ofObject(itemClass, item).withType(type).build();
        }
    }

    public static abstract class SectionItems {
        public static SectionItemBuilder ofSection(int subType, ViewTypeProvider source, Object payload) {
            return ofSectionFlagged(subType, source, payload, false);
        }

        public static SectionItemBuilder ofSectionFlagged(int subType, ViewTypeProvider source, Object payload, boolean secondary) {
            SectionItem sectionItem = new SectionItem(subType, source, payload);
            // secondary is set after construction because the provider constructor always sets it
            // to false.
            setSecondary(sectionItem, secondary);
            SectionItemBuilder.attachItem(defaultBuilder(), sectionItem);
            return SectionItem.defaultBuilder();
        }

        public static SectionItemBuilder ofViewSource(int subType, ViewSource source) {
            SectionItem sectionItem = new SectionItem(subType, source, null);
            setSecondary(sectionItem, false);
            SectionItemBuilder.attachItem(defaultBuilder(), sectionItem);
            return SectionItem.defaultBuilder();
        }

        /**
         * Text, spacer and info items all use SeparatorCell, with types -1, -2 and -3; labelValue
         * is the only selectable one among them.
         */
        public static SectionItem text(CharSequence text) {
            return ObjectItems.ofObject(SeparatorCell.class, text).withSelectable(false).withType(-1).build();
        }

        public static SectionItem formattedText(CharSequence text, int format) {
            return ObjectItems.ofObject(SeparatorCell.class, SeparatorCell.Label.ofIcon(text, format, null)).withSelectable(false).withType(-1).build();
        }

        public static SectionItem infoText(CharSequence text) {
            return ObjectItems.ofObject(SeparatorCell.class, text).withSelectable(false).withType(-3).build();
        }

        public static SectionItem labelValue(CharSequence label, Object value) {
            return ObjectItems.ofObject(SeparatorCell.class, SeparatorCell.Label.ofTagged(label, value)).withSelectable(true).withType(-3).build();
        }

        public static SectionItem spacer() {
            return ObjectItems.ofObject(SeparatorCell.class, null).withSelectable(false).withType(-2).build();
        }
    }

    /**
     * Type of the item builders (see SectionItemBuilder), with static shortcuts for common items.
     */
    public static abstract class Builder {
        public abstract SectionItemBuilder withTime(long time);

        public abstract SectionItem build();

        public static SectionItemBuilder ofObject(Class itemClass, Object item) {
            return ObjectItems.ofObject(itemClass, item);
        }

        public static SectionItem createItem(Class itemClass, Object item, int subType) {
            // Uses withSubType, so the given number becomes both type and subType.
            return ObjectItems.ofObject(itemClass, item).withSubType(subType).build();
        }

        public static SectionItem text(CharSequence text) {
            return SectionItems.text(text);
        }

        public static SectionItem infoText(CharSequence text) {
            return SectionItems.infoText(text);
        }
    }

    /**
     * Shortcut names for SectionItems factories.
     */
    public static abstract class Factory extends SectionItems {
        public static SectionItem newInfoText(CharSequence text) {
            return infoText(text);
        }

        public static SectionItem newSpacerItem() {
            return spacer();
        }
    }

    public static abstract class TextFactory extends SectionItems {
        public static SectionItem newInfoTextItem(CharSequence text) {
            return infoText(text);
        }
    }

    public static abstract class ViewItemBuilder extends ObjectItems {
        public static SectionItemBuilder create(Class itemClass, Object item) {
            return ofObject(itemClass, item);
        }
    }
};
