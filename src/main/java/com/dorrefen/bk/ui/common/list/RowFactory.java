/*
 * Builds section rows whose payload is a ListDataSource.RowHandler, so each row carries the logic
 * that binds its cell.
 */
package com.dorrefen.bk.ui.common.list;

import sectionlist.SectionItem;

/**
 * Makes the rows of a {@link ListDataSource}.
 */
public final class RowFactory {

    private RowFactory() {
    }

    /**
     * A row shown with a view of the given class, its handler as payload.
     *
     * @param viewClass the cell class the row is shown in
     * @param handler   fills the cell and takes its events
     * @param secondary whether the row is drawn as a secondary row
     * @param type      the row type
     */
    public static SectionItem create(Class viewClass, ListDataSource.RowHandler handler, boolean secondary, int type) {
        // The handler is stored as the row's payload, and the secondary flag and the type are set
        // on the same item.
        return SectionItem.ObjectItems.ofObjectFlagged(viewClass, handler, secondary).withType(type).build();
    }
}
