/*
 * Holds the messages of one forum thread as a copy-on-write list. `update` reads a JSON array of
 * entry objects through `ForumThreadEntry.update`, sorts them oldest first by `creationDate`, and
 * then replaces the list contents. `keysToUrlString` renders the ids in list order.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForumThreadEntries extends CopyOnWriteArrayList<ForumThreadEntry> {
	/**
	 * Copy constructor.
	 */
	public ForumThreadEntries(ForumThreadEntries entries) {
		super(entries);
	}

	public ForumThreadEntries() {
	}

	/**
	 * Update this object from GSON input. Sort the thread entries
	 * by date.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		// The list is emptied before any parsing, so a read failure partway through leaves it
		// empty rather than holding the previous entries.
		clear();
		// Entries are gathered in a plain ArrayList and added with a single addAll, so the
		// copy-on-write array is copied once instead of once per entry.
		ArrayList<ForumThreadEntry> tmpEntries = new ArrayList<ForumThreadEntry>();
		reader.beginArray();
		while (reader.hasNext()) {
			ForumThreadEntry forumThreadEntry = new ForumThreadEntry();
			forumThreadEntry.update(reader, gson);
			tmpEntries.add(forumThreadEntry);
		}
		sort(tmpEntries);
		clear();
		addAll(tmpEntries);
		reader.endArray();
	}

	public static void sort(ArrayList<ForumThreadEntry> tmpEntries) {
		Comparator<ForumThreadEntry> cmp = new Comparator<ForumThreadEntry>() {
			@Override
			public int compare(ForumThreadEntry lhs, ForumThreadEntry rhs) {

				// Sorts in ascending date order. A missing date on either side throws inside
				// compareTo; that is caught and printed, and the pair counts as equal.
				int result = 0;
				try {
					result = lhs.creationDate.compareTo(rhs.creationDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		Collections.sort(tmpEntries, cmp);
	}

	/**
	 * Convert keys to URL stub, e.g. "(1,2,3)".
	 */
	public String keysToUrlString() {
		StringBuilder s = new StringBuilder();
		s.append("(");
		int i = 0;
		for (ForumThreadEntry e : this) {
			// Only the last id gets no trailing comma. An empty list yields "()".
			if (i == size() - 1) {
				s.append(e.id);
			} else {
				s.append(e.id + ",");
			}
			i++;
		}
		s.append(")");
		return s.toString();
	}
}
