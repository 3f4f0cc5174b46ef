package com.dorrefen.bk.controller;

/**
 * A group that hosts the game's screens and keeps their navigation (title bar) in step.
 */
public abstract class GameController extends GroupController {

    /** Redraws the navigation bar of the shown screen. */
    public void updateNavigation() {
        Controller c = this;
        while (c != null && !(c instanceof TitleController)) {
            c = c.getParentController();
        }
        if (c != null) {
            ((TitleController) c).updateTitle();
        }
    }
}
