/*
 * Pairs an end date with the timer item that displays it; the time left is measured against the
 * session's clock rather than the device's.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.view.items.StateTimerItem;

import java.util.Date;

/**
 * A countdown to a date that a timer item shows; the session ticks it every second.
 */
public class BkCountDownTimer {

    private final Date end;
    private final StateTimerItem event;

    public BkCountDownTimer(Date end, StateTimerItem event) {
        this.end = end;
        this.event = event;
    }

    /** Milliseconds left by the session's clock, never negative. */
    public long getMillisLeft(Session session) {
        // Clamped at zero, so an end that has passed shows 0, not a negative count.
        return Math.max(0L, end.getTime() - session.getTime());
    }

    public StateTimerItem getEvent() {
        return event;
    }
}
