/*
 * Keeps BriroRia reports in a list and sorts that list in place by date, newest first.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.util.BkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllianceReports extends ArrayList<BriroRia> {

	public AllianceReports() {
		super();
	}

	public AllianceReports(int capacity) {
		super(capacity);
	}

	/**
	 * Sorts the reports by date, newest first.
	 */
	public void sortByDate() {
		Collections.sort(this, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return this.compareByDateDesc((BriroRia) o1, (BriroRia) o2);
			}

			private int compareByDateDesc(final BriroRia t1, final BriroRia t2) {
				int compare = 0;
				try {
					// Swapping the operands gives descending order. A failing comparison, such as
					// when t2 has a null date, is logged and counts as equal.
					compare = t2.date.compareTo(t1.date);
				} catch (Exception ex) {
					BkLogger.error(AllianceReports.class.getName(), ex.getLocalizedMessage(), ex);
					ex.printStackTrace();
				}

				return compare;
			}
		});
	}
}
