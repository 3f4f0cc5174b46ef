/*
 * Holds a list of transits that can be reordered by arrival time, and npc passes a context to each
 * element's npc in list order.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.BkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Transits extends ArrayList<Transit> {
	
	/**
	 * Sorts all {@link Transit} elements in place by arrival time.
	 */
	public void sort() {
		Comparator<Transit> cmp = new Comparator<Transit>() {

			@Override
			public int compare(Transit lhs, Transit rhs) {
				int compareTo = 0;
                try {
                    Date lhsPk = lhs.destinationEta;
                    Date rhsPk = rhs.destinationEta;
                    // A null arrival time throws here; the exception is printed and the pair
                    // compares as equal, which leaves their relative order to the stable sort.
                    compareTo = lhsPk.compareTo(rhsPk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return compareTo;
			}
		};
		Collections.sort(this, cmp);
	}

	public void npc(BkContext context) {
		for(Transit t : this) t.npc(context);
	}
}
