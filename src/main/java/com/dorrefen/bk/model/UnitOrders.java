/*
 * Holds a list of unit orders with an in-place sort by completion time, earliest first.
 */
package com.dorrefen.bk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class UnitOrders extends ArrayList<UnitOrder> {

	/**
	 * Sorts all {@link UnitOrder} elements in place by completion time.
	 */
	public void sort() {
		Comparator<UnitOrder> cmp = new Comparator<UnitOrder>() {

			@Override
			public int compare(UnitOrder lhs, UnitOrder rhs) {
				int c = 0;
				try {
					Date lhsPk = lhs.complete;
					Date rhsPk = rhs.complete;
					// If either complete is null, the thrown exception is printed and the pair
					// counts as equal.
					c = lhsPk.compareTo(rhsPk);
				}catch(Exception e) {
					e.printStackTrace();
				}
				return c;
			}
		};
		Collections.sort(this, cmp);
	}

}
