/*
 * Base class for list sources whose rows are SectionItems, usually made by RowFactory. Each row
 * carries a RowHandler as its payload; the handler fills the row's cell and answers the cell's
 * events. Subclasses fill rows, and getItems exposes that list itself.
 */
package com.dorrefen.bk.ui.common.list;

import android.view.View;

import com.dorrefen.bk.ui.common.section.SectionEvent;

import java.util.ArrayList;
import java.util.List;

import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * A list of rows made by {@link RowFactory}; each row carries the handler that fills its view and
 * takes its events.
 */
public abstract class ListDataSource implements Itemized<SectionItem> {

    /** Fills one row's view and handles the events of its cell. */
    public interface RowHandler {
        void bindView(View view);

        boolean handleEvent(SectionEvent event);
    }

    /**
     * getItems returns this list, so any later change made by a subclass shows up in the list.
     */
    protected List<SectionItem> rows = new ArrayList<>();

    @Override
    public List<SectionItem> getItems() {
        return rows;
    }
}
