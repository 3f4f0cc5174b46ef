/*
 * Keeps how far a given server time is ahead of the device clock, fixed at construction.
 */
package com.dorrefen.bk.model;

import java.util.Date;

import app.util.TimeUtils;

/**
 * The clock of a server answer: the server time it sent, taken as now, so its other dates can be
 * moved onto the device clock before a session exists.
 */
public class TransitCell implements Board {

    private final long serverTimeOffset;

    public TransitCell(Date serverTime) {
        // A server 5000 ms ahead of the device gives +5000; one behind gives a negative offset.
        this.serverTimeOffset = serverTime.getTime() - TimeUtils.currentTime();
    }

    @Override
    public long getServerTimeOffset() {
        return serverTimeOffset;
    }
}
