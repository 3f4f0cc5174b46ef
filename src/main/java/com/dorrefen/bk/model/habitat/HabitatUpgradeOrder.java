/*
 * Wraps another habitat order and forwards each getter shown here to it, so the wrapper reports
 * the wrapped order's type, id, completion date, duration, duration factor and habitat. Everything
 * else comes from PublicHabitatOrder itself.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.BkDeviceDate;

/**
 * A habitat's running upgrade (fortress or city construction, expansion), seen from the habitat:
 * the habitat transfer order of the database that belongs to it.
 */
public class HabitatUpgradeOrder extends PublicHabitatOrder {

    private final PublicHabitatOrder order;

    /**
     * Every forwarding getter dereferences this order, so it must not be null.
     */
    public HabitatUpgradeOrder(PublicHabitatOrder order) {
        this.order = order;
    }

    @Override
    public int getTypeId() {
        return order.getTypeId();
    }

    @Override
    public String getId() {
        return order.getId();
    }

    @Override
    public BkDeviceDate getCompleteDate() {
        return order.getCompleteDate();
    }

    @Override
    public int getDurationInSeconds() {
        return order.getDurationInSeconds();
    }

    @Override
    public double getDurationFactor() {
        return order.getDurationFactor();
    }

    /** The habitat the upgrade is for. */
    @Override
    public PublicHabitat getHabitat() {
        return order.getHabitat();
    }
}
