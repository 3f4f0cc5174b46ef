/*
 * Each array element becomes one BriroRia through Gson. The array is read fully into a temporary
 * list before clearing, so a parse error leaves the previous reports untouched.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.alliance.BriroRia;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The alliance reports of the session, read from a JSON array; sorting by date comes from the
 * alliance package's list.
 */
public class AllianceReports extends com.dorrefen.bk.model.alliance.AllianceReports {

	public AllianceReports() {
		super();
	}

	/**
	 * Replaces the contents with the reports of a JSON array, in the order they arrive.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		ArrayList<BriroRia> tmpReports = new ArrayList<BriroRia>();
		// The reader must be positioned at the start of an array; beginArray throws otherwise.
		reader.beginArray();
		while (reader.hasNext()) {
			tmpReports.add(gson.fromJson(reader, BriroRia.class));
		}
		reader.endArray();
		clear();
		addAll(tmpReports);
	}
}
