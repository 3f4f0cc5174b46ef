/*
 * Maps resource ids to resources and picks out the tradable ones.
 */
package com.dorrefen.bk.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Resources extends HashMap<Integer, Resource> {

    /**
     * Only resource ids 1, 2 and 3 count as tradable.
     */
    private static List<Integer> TRADABLE_IDS = Arrays.asList(1, 2, 3);

    public Collection<Resource> tradable() {
        // Builds a new HashSet on each call, so the result has no defined order.
        Collection<Resource> tradable = new HashSet<Resource>();
        for (Resource resource : values()) {
            if (TRADABLE_IDS.contains(resource.resourceId)) {
                tradable.add(resource);
            }
        }
        return tradable;
    }

}
