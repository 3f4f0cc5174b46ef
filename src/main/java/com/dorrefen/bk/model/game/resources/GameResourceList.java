/*
 * Model list of GameResource entries whose apply hands the same context to each entry, in list
 * order, so it can set its resource ids; an empty list does nothing.
 */
package com.dorrefen.bk.model.game.resources;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.model.game.ModelObjectList;

import java.io.Serializable;

public class GameResourceList extends ModelObjectList<GameResource> implements Serializable {
	
	public GameResourceList() {
		super();
	}

	public GameResourceList(int capacity) {
		super(capacity);
	}
	
	public void apply(BkContext context) {
		for (GameResource gamesResource : this) {
			gamesResource.setResourceIds(context);
		}
	}
	
}
