/*
 * Holds Artifact entries as a model list; apply hands the context to each artifact so it sets its
 * resource ids, and lookups scan the list in order.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.ModelObjectList;

public class Artifacts extends ModelObjectList<Artifact> {

	public Artifacts() {
		super();
	}

	public Artifacts(int capacity) {
		super(capacity);
	}

	public void apply(BkContext context) {
		for (Artifact artifact : this) {
			artifact.setResourceIds(context);
		}
	}

	/** Entries are looked up by their primary key. */
	@Override
	public Artifact findByPrimaryKey(int primaryKey) {
		for (Artifact artifact : this) {
			// Keys are checked for null before the int comparison unboxes them, so keyless
			// artifacts are skipped rather than throwing; with no match the method returns null.
			if (artifact.primaryKey != null && artifact.primaryKey == primaryKey) {
				return artifact;
			}
		}
		return null;
	}
}
