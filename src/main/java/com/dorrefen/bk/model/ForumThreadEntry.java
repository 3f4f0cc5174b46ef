/*
 * Models one message in a thread, filled key by key from a JSON object. Gson is used only for the
 * date and author values. Identity rests on the id alone, so two entries with the same id are
 * equal and hash alike whatever their content or author.
 */
package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Date;

/**
 * A message in a thread.
 *
 */
public class ForumThreadEntry {
	public Integer id;
	
	public String content;
	
	public Date creationDate;
	
	public Player author;

	/**
	 * Update this object from GSON input
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("id")) {
				this.id = reader.nextInt();
			} else if (key.equals("content")) {
				this.content = reader.nextString();
			} else if (key.equals("creationDate")) {
				// The date and author are handed to Gson so that its configured date handling and
				// Player mapping apply, consuming the whole nested value.
				this.creationDate = gson.fromJson(reader, Date.class);
			} else if (key.equals("author")) {
				this.author = gson.fromJson(reader, Player.class);
			}
		}
		reader.endObject();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on id, matching equals. A null id gives 31, and id 7 gives 31 + 7
		// = 38.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ForumThreadEntry))
			return false;
		ForumThreadEntry other = (ForumThreadEntry) obj;
		if (id == null) {
			// Two entries that both lack an id are treated as equal.
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
