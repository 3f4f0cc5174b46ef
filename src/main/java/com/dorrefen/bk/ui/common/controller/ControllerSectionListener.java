package com.dorrefen.bk.ui.common.controller;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import binding.BaseSection;

/**
 * Receives the events of a controller's cells; events come only while the controller runs.
 */
public abstract class ControllerSectionListener implements BaseSection.EventListener {

    protected final Controller controller;

    public ControllerSectionListener(Controller controller) {
        this.controller = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        return controller.isActive() && onSectionEvent(event);
    }

    @Override
    public abstract boolean onSectionEvent(SectionEvent event);
}
