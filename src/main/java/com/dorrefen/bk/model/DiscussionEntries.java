/*
 * A list of posts that can be refilled from a JSON array, with Gson mapping each element to a
 * DiscussionEntry.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The entries of a discussion, oldest first as the server sends them ("discussionEntryArray").
 */
public class DiscussionEntries extends ArrayList<DiscussionEntry> {

	public DiscussionEntries() {
		super();
	}

	/** Copy, so a list adapter keeps its entries while the discussion is updated. */
	public DiscussionEntries(Collection<DiscussionEntry> entries) {
		super(entries);
	}

	/**
	 * Replaces the contents with the entries of a JSON array.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		// Parsing into a temporary list first means a read error thrown partway through the array
		// leaves the current contents untouched.
		ArrayList<DiscussionEntry> tmpEntries = new ArrayList<DiscussionEntry>();
		reader.beginArray();
		while (reader.hasNext()) {
			tmpEntries.add(gson.fromJson(reader, DiscussionEntry.class));
		}
		// endArray consumes the closing bracket, which leaves the reader positioned at the next
		// value.
		reader.endArray();
		clear();
		addAll(tmpEntries);
	}
}
