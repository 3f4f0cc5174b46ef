/*
 * Models one resource stock of a habitat and works out its current amount from the last server
 * count, the hourly rate and the time passed since then. from converts the server record, floors
 * amount and rate at zero and moves the update time onto the device clock. getAmount projects the
 * amount, getLevel grades it against the capacity and getTextColor turns that grade into a color.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.ModelContext;

import app.pelnefen.ResourceStock;
import app.util.TimeUtils;

/**
 * A resource stock of a habitat. The server sends the amount at its last update and the hourly
 * production; the current amount grows from there up to the storage capacity.
 */
public class Resource {

    /** How full the storage is. */
    public enum Level {
        NORMAL, ALMOST_FULL, FULL
    }

    private int resourceId;
    private int amount;
    private int capacity;
    private int rate;
    private long lastUpdate;

    public Resource(int resourceId, int amount, int capacity, int rate, long lastUpdate) {
        this.resourceId = resourceId;
        this.amount = amount;
        this.capacity = capacity;
        this.rate = rate;
        this.lastUpdate = lastUpdate;
    }

    /** A stock from the server, its update time moved onto the device clock. */
    public static Resource from(ResourceStock stock, ModelContext context) {
        // Without a server update time the stock counts from its creation, so nothing has been
        // produced yet.
        long updated = stock.lastUpdate != null
                ? com.dorrefen.bk.model.BkDeviceDate.fromServerTime(stock.lastUpdate.getTime(), context).getTime()
                : TimeUtils.currentTime();
        return new Resource(stock.resourceId, Math.max(stock.amount, 0), stock.storeAmount, Math.max(stock.generateAmount, 0), updated);
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getType() {
        return resourceId;
    }

    public int getTypeId() {
        return resourceId;
    }

    /** The amount now: what the server last counted plus the production since, at most the capacity. */
    public int getAmount() {
        long elapsed = Math.max(0L, TimeUtils.currentTime() - lastUpdate);
        // The product is a long. With a rate of 600 and 30 minutes passed, 600 × 1,800,000 /
        // 3,600,000 gives 300. Integer division drops partial units.
        long produced = rate * elapsed / 3600000L;
        long now = amount + produced;
        // The clamp needs a capacity that is not negative and a last count not already above it.
        // 1000 + 300 with capacity 1200 gives 1200, but a count of 1500 against capacity 1200 is
        // returned as it grows.
        if (capacity >= 0 && amount <= capacity && now > capacity) {
            now = capacity;
        }
        return (int) now;
    }

    public int getCapacity() {
        return capacity;
    }

    /** Production per hour. */
    public int getRate() {
        return rate;
    }

    /** The color the amount is shown in (rows pass it as the caption color). */
    public int getCost(BkContext context) {
        // Gives the same value as getTextColor.
        return getTextColor(context);
    }

    public Level getLevel() {
        int current = getAmount();
        if (capacity > 0 && current >= capacity) {
            return Level.FULL;
        }
        // Ninety percent is computed in long: a capacity of 1000 gives ALMOST_FULL from 900 on. A
        // capacity of 0 or less always gives NORMAL.
        if (capacity > 0 && current >= capacity * 9L / 10L) {
            return Level.ALMOST_FULL;
        }
        return Level.NORMAL;
    }

    /** Red when the storage is full, orange when it is nearly full. */
    public int getTextColor(BkContext context) {
        switch (getLevel()) {
            case FULL:
                return context.getResources().getColor(R.color.red);
            case ALMOST_FULL:
                return context.getResources().getColor(R.color.orange);
            default:
                return context.getResources().getColor(R.color.text_black);
        }
    }
}
