package com.dorrefen.bk.model;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The threads that are in a forum.
 *
 */
public class ForumThreads extends CopyOnWriteArrayList<ForumThread> {
	
	/**
	 * Copy constructor.
	 */
	public ForumThreads(ForumThreads forumThreads) {
		super(forumThreads);
	}

	public ForumThreads() {
	}

	/**
	 * Update this object from GSON input. Sort the forum threads
	 * by last message date.
	 * The entries of threads that are already known are kept.
	 */
	public void update(JsonReader reader, Gson gson) throws IOException {
		// Threads are built off to the side and swapped in with one clear and addAll, so readers
		// of this list never see a half-parsed state.
		ArrayList<ForumThread> tmpThreads = new ArrayList<ForumThread>();
		reader.beginArray();
		while (reader.hasNext()) {
			ForumThread t = new ForumThread();
			t.update(reader, gson);
			Integer id = t.id;
			// The lookup runs against the current contents, which are still the old threads
			// because clear has not happened yet. This is how entries from an earlier load survive
			// a refresh.
			ForumThread oldThread = findById(id);
			if (oldThread != null) {
				t.entries = oldThread.entries;
			}
			tmpThreads.add(t);
		}
		sort(tmpThreads);
		clear();
		addAll(tmpThreads);
		reader.endArray();
	}

	/**
	 * Find a thread by id 
	 * 
	 * @param id
	 * @return <ul><li>if found the thread, if any</li><li><code>null</code> else.
	 */
	public ForumThread findById(Integer id) {
		// A thread with a null id throws a NullPointerException here.
		for (ForumThread t : this) {
			if(t.id.equals(id)){
				return t;
			}
		}
		return null;
	}

	/**
	 * Newest last message first, because rhs is compared with lhs. A null date is caught and
	 * treated as equal.
	 */
	public static void sort(ArrayList<ForumThread> tmpThreads) {
		Comparator<ForumThread> cmp = new Comparator<ForumThread>() {
			@Override
			public int compare(ForumThread lhs, ForumThread rhs) {
				int result = 0;
				try {
					result = rhs.lastMessageDate.compareTo(lhs.lastMessageDate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		Collections.sort(tmpThreads, cmp);
	}

	/**
	 * Get the number of unread threads.
	 */
	public int unreadCount() {
		int count = 0;
		for (ForumThread forumThread : this) {
			// Counts only threads whose unread is TRUE. A null unread throws when it is unboxed.
			count += forumThread.unread ? 1 : 0;
		}
		return count;
	}

	/**
	 * Set a thread as read.
	 */
	public void setThreadRead(Integer threadId) {
		for (ForumThread forumThread : this) {
			// Every thread with a matching id is marked, not only the first.
			if (forumThread.id.equals(threadId)) {
				forumThread.unread = false;
			}
		}
	}

	/**
	 * Mark threads as read/unread depending on a date to compare with.
	 * 
	 * @param date
	 * @return the number of unread messages
	 */
	public Integer checkForUnreadMessages(Date date) {
		Integer messageCount = 0;
		for (ForumThread thread : this) {
			// A null lastMessageDate or a null date throws here.
			if (thread.lastMessageDate.after(date)) {
				messageCount++;
				thread.unread = true;
			} else {
				if (thread.unread == null) {
					thread.unread = false;
				}
			}
		}
		return messageCount;
	}

	/**
	 * Convert keys to URL stub, e.g. "(1,2,3)".
	 */
	public String keysToUrlString() {
		StringBuilder s = new StringBuilder();
		s.append("(");
		int i = 0;
		for (ForumThread e : this) {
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
