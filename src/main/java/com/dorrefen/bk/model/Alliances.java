/*
 * Each array element becomes one Alliance through Gson. On a read error the exception leaves
 * update before clear is reached, so the old list stays.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.alliance.Alliance;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of alliances, e.g. the result of an alliance search or the alliances visited in a session.
 */
public class Alliances extends ArrayList<Alliance> {

	public Alliances() {
		super();
	}

	/**
	 * Replaces the contents with the alliances of a JSON array; the new list is built first and
	 * swapped in afterwards.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		ArrayList<Alliance> tmpAlliances = new ArrayList<Alliance>();
		reader.beginArray();
		while (reader.hasNext()) {
			tmpAlliances.add(gson.fromJson(reader, Alliance.class));
		}
		reader.endArray();
		clear();
		addAll(tmpAlliances);
	}

	/**
	 * Linear scan in list order that returns the first alliance matched, or null when none
	 * matches.
	 */
	public Alliance findById(Integer id) {
		for (Alliance alliance : this) {
			if (alliance.getId() == id) {
				return alliance;
			}
		}
		return null;
	}
}
