/*
 * Section cell set up as a search bar. setup applies icon, button mode and editor text in one
 * call, and isSubmitEvent tells the caller whether an event is the editor's submit rather than
 * typing.
 */
package com.dorrefen.bk.ui.view;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.ui.section.SectionCellView;

/**
 * The search bar above a castle list: a cell with an icon and a one-line editor whose typing and
 * submit go to the section listener.
 */
public class HabitatListController extends SectionCellView {

    public HabitatListController(BkActivity activity) {
        super(activity);
    }

    /** Fills the editor with the text, shows the icon (0 for none) and sets the button mode. */
    public void setup(String text, int iconResId, boolean buttonMode) {
        setLeftIcon(iconResId);
        setButtonMode(buttonMode);
        setMultiTextEditValue(text);
    }

    public boolean isSubmitEvent(SectionEvent event) {
        return event.isTextSubmit();
    }
}
