/*
 * Holds ArtifactPattern entries as a model list; apply hands the context to each entry so it sets
 * its resource ids, and findByPrimaryKey finds an entry by scanning in list order.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.ModelObjectList;

public class ArtifactPatterns extends ModelObjectList<ArtifactPattern> {
	public ArtifactPatterns(int capacity) {
		super(capacity);
	}

	public ArtifactPatterns() {
		super();
	}

	public void apply(BkContext context) {
		for (ArtifactPattern artifactPattern : this) {
			artifactPattern.setResourceIds(context);
		}
	}

	/** Entries are looked up by their primary key. */
	@Override
	public ArtifactPattern findByPrimaryKey(int primaryKey) {
		for (ArtifactPattern pattern : this) {
			// The null check must come first, because comparing a null Integer key with an int
			// unboxes it and throws; entries without a key are skipped, and the first match wins.
			if (pattern.primaryKey != null && pattern.primaryKey == primaryKey) {
				return pattern;
			}
		}
		return null;
	}
}
