/*
 * Holds buffs and drops those that isValid rejects for a given BkContext.
 */
package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;

import java.util.HashSet;
import java.util.Set;

public class Buffs extends ModelObjectList<Buff> {
	public Buffs() {
		super();
	}

	public Buffs(int capacity) {
		super(capacity);
	}

	/**
	 * Removes all buffs that are not valid for the given context.
	 */
	public void removeInvalid(BkContext bkContext) {
		Set<Buff> removeBuffs = null;

		for (Buff buff : this) {
			if (buff.isValid(bkContext) == false) {
				if (removeBuffs == null) {
					removeBuffs = new HashSet<Buff>();
				}
				// Removal waits until the loop ends, because removing during iteration would throw
				// ConcurrentModificationException. The set is only created once an invalid buff is
				// found.
				removeBuffs.add(buff);
			}
		}

		if (removeBuffs != null) {
			this.removeAll(removeBuffs);
		}
	}

}
