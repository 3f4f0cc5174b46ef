/*
 * A resource's stock, with its amount and storage capacity. available() derives the usable amount
 * differently for people than for other resources.
 */
package com.dorrefen.bk.model;

import java.util.Date;

public class Resource {

    public final static int PEOPLE_ID = 4;

    public Integer resourceId;

    public Date lastUpdate;

    public Integer amount;

    public Integer generateAmount;

    public Integer storeAmount;

    public Integer available() {
        // For people, the free space is returned: capacity 100 with 30 used gives 70. Other
        // resources are capped at capacity, so an amount of 120 with storage 100 gives 100.
        if (resourceId.equals(PEOPLE_ID)) {
            return storeAmount - amount;
        } else {
            return amount > storeAmount ? storeAmount : amount;
        }
    }
}
