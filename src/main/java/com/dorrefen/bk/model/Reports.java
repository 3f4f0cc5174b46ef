/*
 * Keeps a copy-on-write list of reports that can be sorted newest first, filtered by type into a
 * new list, or rendered as a parenthesised id list. Sorting and filtering both work from snapshots
 * of the current contents.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.util.BkLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Reports extends CopyOnWriteArrayList<Report> {

	private static final Comparator<Report> comparator = new ReportComparator();
	
	public Reports(final Collection<Report> initialReports) {
		super(initialReports);
	}

	public Reports() {
		super();
	}
	
	public void sortByDate() {
		// Sorts a separate copy, then replaces the list's contents with it in a single addAll.
		final ArrayList<Report> copy = new ArrayList<Report>(this);
		Collections.sort(copy, comparator);
		this.clear();
		this.addAll(copy);
	}

	private final static class ReportComparator implements Comparator<Report> {
		@Override
		public int compare(final Report a, final Report b) {
			return compareReports(a, b);
		}
		
		public int compareReports(final Report lhs, final Report rhs) {
			try {
				// inverse comparison for newest first
				return rhs.getDate().compareTo(lhs.getDate());
			} catch (Exception e) {
				// Any failure, such as a missing date, is logged, and the pair is treated as
				// equal.
				BkLogger.logException(Reports.class.getName(), "Exception sorting.", e);
			}
			return 0;
		}
	}

	/** The reports of the given types, in this list's order. */
	public Reports filterByType(EnumSet<Report.Type> types) {
		Reports result = new Reports();
		for (Report report : this) {
			if (types.contains(report.getType())) {
				result.add(report);
			}
		}
		return result;
	}

	/** The ids as "(1,2,3)". */
	public String idsToUrlString() {
		// Ids 4 and 7 give "(4,7)", and an empty list gives "()".
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < size(); i++) {
			sb.append(i > 0 ? "," : "").append(get(i).getId());
		}
		return sb.append(")").toString();
	}
}
