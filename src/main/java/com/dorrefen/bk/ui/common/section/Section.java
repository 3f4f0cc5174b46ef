package com.dorrefen.bk.ui.common.section;

import com.dorrefen.bk.activity.BkActivity;

import app.listeners.SectionCommandHandler;
import binding.BaseSection;
import sectionlist.Itemized;

/**
 * A section of a list screen: the rows of one data source bound into cells, their events handed
 * to the listener.
 */
public abstract class Section extends BaseSection {

    /** A section whose timed rows are refreshed through the command handler. */
    public Section(Itemized dataSource, BkActivity activity, EventListener listener, SectionCommandHandler commandHandler) {
        super(dataSource, activity, listener, commandHandler);
    }
}
