/*
 * A forum thread's topic, closed flag and last message time, read by hand from a JSON object;
 * entries starts empty and unread is set elsewhere.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Date;

/**
 * A thread of the alliance forum as the older screens read it: its topic, state and entries.
 */
public class ForumThread {
	public Integer id;

	public String topic;

	public Boolean closed = false;

	/** Set by {@link ForumThreads#checkForUnreadMessages(Date)}. */
	public Boolean unread;

	public Date lastMessageDate;

	public ForumThreadEntries entries = new ForumThreadEntries();

	/**
	 * Update this object from GSON input; keys it does not know are skipped.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("id")) {
				this.id = reader.nextInt();
			} else if (key.equals("topic")) {
				this.topic = reader.nextString();
			} else if (key.equals("closed")) {
				// Gson reads the values that may be null or need its configured date format, while
				// id and topic are read directly and throw on a JSON null.
				this.closed = gson.fromJson(reader, Boolean.class);
			} else if (key.equals("lastMessageDate")) {
				this.lastMessageDate = gson.fromJson(reader, Date.class);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}
}
