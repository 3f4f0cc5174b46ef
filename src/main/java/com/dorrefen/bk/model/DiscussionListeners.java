/*
 * A list of player ids that is replaced as a whole from a JSON array of integers.
 */
package com.dorrefen.bk.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The ids of the players who follow a discussion ("discussionListenerArray").
 */
public class DiscussionListeners extends ArrayList<Integer> {

	public DiscussionListeners() {
		super();
	}

	/**
	 * Replaces the ids with those of a JSON array.
	 */
	public void update(JsonReader reader) throws IOException {
		// The ids go into a temporary list, so a parse error, such as a non-number element that
		// nextInt rejects, leaves the existing ids as they were.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		reader.beginArray();
		while (reader.hasNext()) {
			ids.add(reader.nextInt());
		}
		reader.endArray();
		clear();
		addAll(ids);
	}
}
