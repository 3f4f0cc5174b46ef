/*
 * Turns an ordered list of sections into one flat row list for a ListView and maps each adapter
 * position back to the section that owns it. The builder joins every section's item list in
 * section order. sectionAt and sectionOffset add up section counts to translate between positions
 * and sections. createView makes each row, bindView picks a rounded background from the
 * neighbouring rows, and bindRow fills separators or hands the row to its section. Clicks and long
 * clicks go to the owning section's listener as SectionEvents, and the refresh methods rebind only
 * rows that are on screen.
 */
package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.section.cell.InteractiveCell;
import app.ui.section.SectionBindable;
import app.ui.section.SeparatorCell;
import app.util.ArrayUtils;
import binding.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends BaseSectionController
        implements BaseSectionController.SectionClickListener {

    /**
     * Sections in the order their rows appear. The builder fills the inherited items list with
     * their rows in the same order, so position arithmetic over section counts lines up with
     * items.
     */
    private final List sections;

    /**
     * Finds the section that owns the position and, if it has a listener, sends it an event with
     * the view, its id, the row and the event type. Returns true in every case, so the click
     * counts as handled even when no listener is set.
     */
    private boolean dispatchEvent(View view, int position, SectionItem sectionItem, SectionEvent.TYPE type) {

        BaseSection ds = sectionAt(position);
        final BaseSection.EventListener eventListener = ds.getEventListener();
        if (eventListener != null) {
            eventListener.onEvent(new SectionEvent(ds, view, sectionItem, view.getId(), type, false));
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(View view, int position, SectionItem sectionItem) {
        return dispatchEvent(view, position, sectionItem, SectionEvent.TYPE.LONG_CLICK);
    }

    @Override
    public boolean onItemClick(View view, int position, SectionItem sectionItem) {
        return dispatchEvent(view, position, sectionItem, SectionEvent.TYPE.CLICK);
    }

    /**
     * Separator types get a bare SeparatorCell. Interactive or factory rows are inflated by their
     * section for the given type. Any other row is built by its section from the item alone.
     */
    @Override
    public View createView(int type, Class clazz, int position, SectionItem item, ViewGroup viewGroup) {

        // Types -3 (header), -2 (separator) and -1 (footer) are separator rows.
        if (type == -3 || type == -1
                || type == -2
                ) {
            return new SeparatorCell(activity);
        }

        View result = null;

        // Interactive cells and items with their own view factory are inflated by type.
        if (InteractiveCell.class.isAssignableFrom(clazz)
                || item.usesViewFactory()
                ) {

            result = sectionAt(position).inflateItem(type, item, viewGroup);

            // A null inflation becomes an exception naming the type, so a section that does not
            // handle a type fails here rather than later during binding.
            if (result == null) {
                throw new RuntimeException("Error occurred at createViewItem(), subType:" + type);
            }

        } else {
            result = sectionAt(position).createViewItem(item);
        }

        return result;
    }

    /**
     * Separator rows and factory-made rows keep their own background. Every other row gets a
     * grouped background before its content is bound, so a recycled view takes the background that
     * fits its current neighbours.
     */
    @Override
    public void bindView(int type, View view, int position, SectionItem sectionItem) {

        if (type != -3
                && type != -1
                && type != -2
                && !sectionItem.usesViewFactory()
                ) {
            applyItemBackground(position, view, sectionItem);
        }

        bindRow(view, sectionAt(position), sectionItem);
    }

    /**
     * Finds the first section whose class is sectionClass or a superclass of it, then returns that
     * section's first row with the given type. Returns null when no section or row matches. Only
     * the first matching section is searched, even if later sections also match.
     */
    public SectionItem findRowByType(Class sectionClass, int type) {

        BaseSection section = null;
        for (Object aSection : sections) {
            section = (BaseSection) aSection;
            if (section.getClass().isAssignableFrom(sectionClass))
                break;
            // Cleared on each pass, so section is non-null after the loop only when a match broke
            // out of it.
            section = null;
        }

        SectionItem sectionItem;
        if (section != null) {
            List sis = section.getSectionItems();
            for (Object si : sis) {
                sectionItem = (SectionItem) si;
                if (sectionItem.getType() == type) {
                    return sectionItem;
                }
            }
        }

        return null;
    }

    /**
     * Position of the row in the flat list, or -1 if it is absent. Rows are matched with the
     * list's equals test.
     */
    public int indexOfRow(SectionItem sectionItem) {
        return items.indexOf(sectionItem);
    }

    public List getSections() {
        return sections;
    }

    /**
     * Uses the same class test as findRowByType: a section matches when sectionClass is its class
     * or extends it. The first match wins.
     */
    public BaseSection findSection(Class sectionClass) {
        for (Object section1 : sections) {
            BaseSection section = (BaseSection) section1;
            if (section.getClass().isAssignableFrom(sectionClass))
                return section;
        }
        return null;
    }

    /**
     * ListView keeps child views only for visible rows, so the adapter position is shifted by the
     * first visible position. For example, with first visible 5, position 7 is child 2. getChildAt
     * returns null for rows that are off screen, and the refresh methods rely on that to skip
     * them.
     */
    public View getViewAt(ListView listView, int index) {
        return listView.getChildAt(index - listView.getFirstVisiblePosition());
    }

    /**
     * Binds in two steps. A view that implements SectionBindable first gets the section and row.
     * Then a separator row is filled from its payload according to its type, and any other row is
     * bound by its section.
     */
    public void bindRow(View view,
                        BaseSection section,
                        SectionItem item
    ) {

        if (view instanceof SectionBindable) {
            ((SectionBindable) view).bind(section, item);
        }

        // Separator rows show a header, a footer or a plain separator.
        if (item.hasItemClass(SeparatorCell.class)) {

            final SeparatorCell separator = (SeparatorCell) view;
            final SeparatorCell.Label label;

            // The payload is either a ready Label or text that gets wrapped into one. Any other
            // non-null payload type makes the cast throw ClassCastException.
            if (item.getPayload() instanceof SeparatorCell.Label) {
                label = (SeparatorCell.Label) item.getPayload();
            } else {
                label = SeparatorCell.Label.ofText((CharSequence) item.getPayload());
            }

            switch (item.getType()) {
                case -1:
                    separator.setFooter(label);
                    break;
                case -3:
                    separator.setHeader(label);
                    break;
                case -2:
                    separator.showSeparator();
                    break;
                // A separator row with any other type falls back to the section's own binding.
                default:
                    section.bindView(view, item);
            }

        } else {
            section.bindView(view, item);
        }
    }

    /**
     * Rebinds each visible row whose item class matches and whose type equals targetType, where -1
     * matches any type. Returns how many rows were rebound. targetType is also passed to
     * refreshRow as the view type.
     */
    public int refreshRows(
            ListView listView,
            Class<?> clazz,
            int targetType
    ) {
        int refreshCount = 0;

        for (int index = 0, s = items.size(); index < s; index++) {
            SectionItem item = (SectionItem) items.get(index);
            if (item.hasItemClass(clazz)) {
                if (targetType == -1 || item.getType() == targetType) {
                    if (refreshRow(targetType, listView, index)) {
                        refreshCount++;
                    }
                }
            }
        }
        return refreshCount;
    }

    /**
     * Same walk as refreshRows, but each visible matching row has its selectable flag set before
     * it is rebound. Rows off screen keep their old flag.
     */
    public int refreshRowsWithFlag(
            ListView listView,
            Class clazz,
            int targetType,
            boolean selectable
    ) {
        int refreshCount = 0;

        for (int index = 0, s = items.size(); index < s; index++) {
            SectionItem item = (SectionItem) items.get(index);
            if (item.hasItemClass(clazz)) {
                if (targetType == -1 || item.getType() == targetType) {
                    if (refreshRowWithFlag(targetType, listView, index, selectable)) {
                        refreshCount++;
                    }
                }
            }
        }
        return refreshCount;
    }

    /**
     * The third parameter is used as the adapter position: it picks both the on-screen child and
     * the row from items. Returns false without binding when that row is not on screen.
     */
    public boolean refreshRow(
            int viewType,
            ListView listView,
            int targetType
    ) {
        View view = getViewAt(listView, targetType);
        if (view != null) {
            bindView(
                    viewType,
                    view,
                    targetType,
                    (SectionItem) items.get(targetType)
            );
            return true;
        }
        return false;
    }

    /**
     * Sets the flag and rebinds only when the row is visible. An off-screen row returns false with
     * its item unchanged.
     */
    public boolean refreshRowWithFlag(
            int viewType,
            ListView listView,
            int targetType,
            boolean selectable
    ) {
        View view = getViewAt(listView, targetType);
        if (view != null) {
            SectionItem sectionItem = (SectionItem) items.get(targetType);
            sectionItem.setSelectable(selectable);
            bindView(viewType, view, targetType, sectionItem);
            return true;
        }
        return false;
    }

    /**
     * Rebinds the section's on-screen rows whose type is listed in viewTypes. It calls bindRow
     * directly, so backgrounds are left as they are.
     */
    public void refreshSection(ListView listView,
                               BaseSection section,
                               int[] viewTypes) {
        final int minItem = sectionOffset(section);
        final int maxItem = section.getSectionItems().size() + minItem - 1;
        final int firstVisiblePosition = listView.getFirstVisiblePosition();
        final int lastVisiblePosition = listView.getLastVisiblePosition();

        // Walks only where the section's range and the visible range overlap. For example, a
        // section starting at 10 with 5 items and visible rows 12 to 20 gives indices 12 to 14.
        for (int index = Math.max(minItem, firstVisiblePosition),
             lastIndex = Math.min(maxItem, lastVisiblePosition); index <= lastIndex; index++) {
            final SectionItem sectionItem = (SectionItem) items.get(index);
            final View targetView = getViewAt(listView, index);

            // Skips rows that have no child view and rows whose type is not listed in viewTypes.
            if (targetView != null
                    && ArrayUtils.contains(viewTypes, sectionItem.getType())
            ) {
                bindRow(targetView, section, sectionItem);
            }
        }
    }

    /**
     * Returns the adapter position of the first item of the given section, or -1 if the
     * section is not in the list.
     */
    private int sectionOffset(BaseSection ds) {
        if (sections == null || ds == null) {
            return -1;
        }

        int position = 0;
        boolean found = false;
        BaseSection curSection;

        // Adds up the counts of the sections before the match; with counts 3 and 4, the second
        // section starts at 3. Sections are compared with equals, and the loop stops at the first
        // equal one.
        for (int i = 0; i < sections.size() && !found; i++) {
            curSection = (BaseSection) sections.get(i);
            if (ds.equals(curSection)) {
                found = true;
            } else {
                position += curSection.getCount();
            }
        }
        return found ? position : -1;
    }

    /**
     * Adds up section counts until the running total exceeds position and returns the last section
     * visited. Returns null when there are no sections.
     */
    private BaseSection sectionAt(int position) {
        BaseSection section = null;
        int count = 0;
        // Position 0 maps to the first section.
        if (sections.size() > 0 && position == 0) {
            section = (BaseSection) sections.get(0);
        }
        // Stops once the running count passes position. With counts 3 and 4, position 2 stops
        // after the first section (3 > 2) and position 3 goes on to the second (total 7). A
        // position past the total returns the last section.
        for (int i = 0; i < sections.size() && count <= position; i++) {
            section = (BaseSection) sections.get(i);
            count += section.getCount();
        }
        return section;
    }

    /**
     * Picks one of three drawables: the pressed variant for selectable rows, otherwise the dark
     * variant when positiveEven is set and the plain one when it is not.
     */
    private void applyBackground(View view, boolean positiveEven,
                                 boolean isSelectable,
                                 int selectable_positive, int selectable_negative, int positive) {
        int resource;
        if (isSelectable) {
            resource = selectable_positive;
        } else {
            if (positiveEven) {
                resource = selectable_negative;
            } else {
                resource = positive;
            }
        }
        view.setBackgroundResource(resource);
    }

    /**
     * Chooses a grouped background from the row's neighbours. After a separator, a row is single
     * when a separator or the list end follows and top otherwise. Between ordinary rows it is
     * middle, and before a separator or at the end it is bottom.
     */
    private void applyItemBackground(int position, View view, SectionItem sectionItem) {
        // The secondary flag selects the pressed drawable variants.
        boolean isSelectable = sectionItem.isSecondary();
        // True for odd positions, such as 3, which take the dark variant when the row is not
        // secondary.
        boolean positiveEven = (position & 1) != 0;
        if (position > 0) {
            // determine previous item
            Class previousItem = itemClassAt(position - 1);
            Class nextItem = null;
            if ((position + 1) < items.size()) {
                nextItem = itemClassAt(position + 1);
            }

            if (previousItem.equals(SeparatorCell.class))
                previousItem = SeparatorCell.class;
            if (nextItem != null) {
                if (nextItem.equals(SeparatorCell.class))
                    nextItem = SeparatorCell.class;
            }


            if (previousItem.equals(SeparatorCell.class)) {
                if (
                        (
                                nextItem != null
                                        && nextItem.equals(SeparatorCell.class)
                        )
                                || position == (items.size() - 1)
                        ) {
                    applyBackground(
                        view,
                        positiveEven,
                        isSelectable,
                        R.drawable.ui_item_bg_single_pressed,
                        R.drawable.ui_item_bg_single_dark,
                        R.drawable.ui_item_bg_single
                    );
                } else {
                    applyBackground(
                        view,
                        positiveEven,
                        isSelectable,
                        R.drawable.ui_item_bg_top_pressed,
                        R.drawable.ui_item_bg_top_dark,
                        R.drawable.ui_item_bg_top
                    );
                }
            } else {
                if (nextItem != null && !nextItem.equals(SeparatorCell.class)) {
                    applyBackground(
                        view,
                        positiveEven,
                        isSelectable,
                        R.drawable.ui_item_bg_mid_pressed,
                        R.drawable.ui_item_bg_mid_dark,
                        R.drawable.ui_item_bg_mid
                    );
                } else {
                    // Reached when a separator comes next or there is no next row; having no next
                    // row means this is the last position.
                    if (
                            (
                                    nextItem != null
                                            && nextItem.equals(SeparatorCell.class)
                            )
                                    || position == (items.size() - 1)
                            ) {
                        applyBackground(
                            view,
                            positiveEven,
                            isSelectable,
                            R.drawable.ui_item_bg_bot_pressed,
                            R.drawable.ui_item_bg_bot_dark,
                            R.drawable.ui_item_bg_bot
                        );
                    }
                }
            }
        } else {
            // The first row has no previous row, so it is top when an ordinary row follows and
            // single otherwise. This branch has no dark variant.
            Class nextItem = null;
            if (position + 1 < items.size()) {
                nextItem = itemClassAt(position + 1);

            }
            if (nextItem != null) {
                if (nextItem.equals(SeparatorCell.class))
                    nextItem = SeparatorCell.class;
            }
            if (nextItem != null && !nextItem.equals(SeparatorCell.class)) {
                view.setBackgroundResource(isSelectable ? R.drawable.ui_item_bg_top_pressed : R.drawable.ui_item_bg_top);
            }
            else {
                view.setBackgroundResource(isSelectable ? R.drawable.ui_item_bg_single_pressed : R.drawable.ui_item_bg_single);
            }
        }
    }

    /**
     * Private, so instances come from the builder, which builds items from the same sections.
     */
    private SectionAdapter(
            BkActivity baseActivity,
            List items,
            List sections
    ) {

        super(baseActivity, items);

        // Registers itself with the base controller so clicks and long clicks reach dispatchEvent.
        setClickListener(this);

        this.sections = sections;
    }

    /**
     * Collects sections, then flattens their item lists in order into the row list the adapter
     * uses.
     */
    public static class SectionAdapterBuilder {
        private final List sections = new ArrayList();

        public SectionAdapterBuilder addSections(List sections) {
            this.sections.addAll(sections);
            return this;
        }

        public SectionAdapter build(BkActivity activity) {
            // The section count is only a starting capacity; the list grows as each item list is
            // added.
            List items = new ArrayList(this.sections.size());
            for (Object curSection1 : this.sections) {
                BaseSection curSection = (BaseSection) curSection1;

                List sectionItems = curSection.getSectionItems();

                // A section whose item list has not been generated returns null here. The build
                // then stops with an exception instead of failing later on a null list.
                if (sectionItems == null) {
                    throw new DumbDeveloperException("You most probably forgot to call " +
                            "mDataSource.generateSectionItemList in the generateSectionList function. " +
                            "HOW DARE YOU");
                }
                items.addAll(sectionItems);
            }
            return new SectionAdapter(activity, items, this.sections);
        }
    }
}
