package com.dorrefen.bk.ui.map.adapter;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.ui.base.controller.SectionController;

import reservation.ui.ReservationListSections;

/**
 * The rows of the reservation screen, grouped by the filter set; setContext builds them from the
 * reservations and filter set before.
 */
public class ReservationListAdapter extends ReservationListSections {

    private SectionController.ItemListener itemListener;

    /** Told when a row is tapped in selection mode. */
    public void setItemListener(SectionController.ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setContext(BkContext context) {
        buildSections(context);
    }
}
