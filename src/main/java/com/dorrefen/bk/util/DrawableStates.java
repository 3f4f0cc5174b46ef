/*
 * Enum of action-button states with a fixed int each. getValue, getState and getStateId all return
 * that same int, which here equals the ordinal.
 */
package com.dorrefen.bk.util;

/**
 * States of an action button in a list row (build, speed up, finished, ...), stored as an int on
 * the cell.
 */
public enum DrawableStates {
    STATE_NORMAL(0),
    STATE_SPEEDEDUP(1),
    STATE_NOT_STARTED_YET(2),
    STATE_FINISHED(3),
    STATE_NOT_SELECTABLE(4),
    STATE_SELECTED(5),
    STATE_UNSELECTED(6);

    private final int value;

    DrawableStates(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getState() {
        return value;
    }

    public int getStateId() {
        return value;
    }
}
