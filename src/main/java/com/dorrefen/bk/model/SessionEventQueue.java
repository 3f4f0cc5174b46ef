/*
 * Sorted map of event field maps keyed by time. Every put goes through putIfRecent, which accepts
 * only keys newer than 1500 before the session's last update.
 */
package com.dorrefen.bk.model;

import java.util.Map;
import java.util.TreeMap;

public class SessionEventQueue extends TreeMap<Long, Map<String, String>> {
	private final Session mSession;

	@Override
	public Map<String, String> put(Long key, Map<String, String> value) {
		return this.putIfRecent(key, value);
	}

	public SessionEventQueue(Session session) {
		super();
		this.mSession = session;
	}

	public Map<String, String> putIfRecent(Long key, Map<String, String> value) {
        long EVENT_CAP = 1500L;
		// With lastSessionUpdate 10000, key 8600 is kept, while key 8500 and null keys are dropped
		// and return null.
		if (key != null && key - this.mSession.lastSessionUpdate > -EVENT_CAP) {
			return super.put(key, value);
		} else {
			return null;
		}
	}
}
