/*
 * Base for the helpers that decide what a habitat list cell shows and whether its button may be
 * pressed. It keeps the app context for subclasses to read.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.BkContext;

/**
 * What a list cell about a habitat shows and whether its action may run.
 */
public abstract class CellHelper {

    protected final BkContext context;

    protected CellHelper(BkContext context) {
        this.context = context;
    }

    /** @return whether the cell's button is enabled. */
    public abstract boolean isActionEnabled();
}
