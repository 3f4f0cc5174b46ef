/*
 * Holds a resource identifier and an amount fixed at construction. stock and production are open
 * fields left at 0 until a caller sets them.
 */
package com.dorrefen.bk.model.game.resources;

/**
 * An amount of one resource, e.g. what an artifact or a building gives.
 */
public class ResourceAmount {

    public final String identifier;
    public final int amount;
    /** The stock and the production per hour of a building that holds or makes the resource. */
    public int stock;
    public int production;

    public ResourceAmount(String identifier, int amount) {
        this.identifier = identifier;
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
