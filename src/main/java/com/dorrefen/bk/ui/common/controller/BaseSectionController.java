/*
 * Adapts a flat list of section items to a list view. Each distinct pair of item class and type
 * gets a view type number the first time it is seen, so rows are recycled only between items with
 * the same layout. getView builds a row through createView when none can be reused, and always
 * fills it through bindView. Clicks and long clicks at valid positions go, together with their
 * item, to the single SectionClickListener if one is set.
 */
package com.dorrefen.bk.ui.common.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dorrefen.bk.activity.BkActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sectionlist.SectionItem;

/**
 * List adapter over section items: one view type per item class and sub type, clicks handed to
 * a {@link SectionClickListener}.
 */
public abstract class BaseSectionController extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public interface SectionClickListener {
        boolean onItemClick(View view, int position, SectionItem sectionItem);

        boolean onItemLongClick(View view, int position, SectionItem sectionItem);
    }

    protected final BkActivity activity;
    protected final List items;
    /**
     * Maps "class#type" to a view type number handed out in order of first appearance. Example:
     * items (A,0), (A,1), (A,0) get 0, 1, 0.
     */
    private final Map<String, Integer> viewTypes = new HashMap<>();
    private SectionClickListener clickListener;

    protected BaseSectionController(BkActivity activity, List items) {
        this.activity = activity;
        this.items = items;
        // Registering every item at construction fills viewTypes before the list first asks
        // getViewTypeCount; the returned numbers are not needed here.
        for (Object o : items) {
            viewTypeKey((SectionItem) o);
        }
    }

    public void setClickListener(SectionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Builds the row view for an item of the given type and class. */
    public abstract View createView(int type, Class clazz, int position, SectionItem item, ViewGroup parent);

    /** Fills a row view with the item. */
    public abstract void bindView(int type, View view, int position, SectionItem item);

    protected Class itemClassAt(int position) {
        Class c = ((SectionItem) items.get(position)).getItemClass();
        // Items without a class report Object.class, so createView always receives a class.
        return c != null ? c : Object.class;
    }

    private int viewTypeKey(SectionItem item) {
        // A null item class turns into "null" in the key, so such items share view types by their
        // type alone.
        String key = item.getItemClass() + "#" + item.getType();
        Integer type = viewTypes.get(key);
        if (type == null) {
            // The next number is the current map size, which keeps the numbers dense from 0
            // upward, as ListView needs them below getViewTypeCount.
            type = viewTypes.size();
            viewTypes.put(key, type);
        }
        return type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, even for an empty list, because the list view needs one view type.
        return Math.max(1, viewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeKey((SectionItem) items.get(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return ((SectionItem) items.get(position)).isSelectable();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so non-selectable items do
        // not react to taps.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionItem item = (SectionItem) items.get(position);
        View view = convertView;
        // A recycled view has the same view type, so it was made by createView for the same class
        // and type and only needs binding.
        if (view == null) {
            view = createView(item.getType(), itemClassAt(position), position, item, parent);
        }
        bindView(item.getType(), view, position, item);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the item list are ignored.
        if (clickListener != null && position >= 0 && position < items.size()) {
            clickListener.onItemClick(view, position, (SectionItem) items.get(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, leaving the long click unconsumed, when no listener is set, the position
        // is out of range, or the listener declines it.
        return clickListener != null && position >= 0 && position < items.size()
                && clickListener.onItemLongClick(view, position, (SectionItem) items.get(position));
    }
}
