package com.dorrefen.bk.model.game.resources;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.GameResource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The Class GameResources.
 */
public class GameResources extends ArrayList<GameResource> implements Serializable {

	/**
	 * Find resource by primary key.
	 * 
	 * @param primaryKey
	 *            the primary key
	 * @return the game resource
	 */
	public GameResource findById(Integer primaryKey) {
		for (GameResource gameResource : this) {
			// A resource whose primaryKey is null makes this throw a NullPointerException.
			if (gameResource.primaryKey.equals(primaryKey)) {
				return gameResource;
			}
		}
		// A missing key throws instead of returning null.
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Sets all resources
	 * 
	 * @param mBkContext
	 *            the BkContext for getting referenced resources
	 */
	public void setResources(BkContext mBkContext) {
		// Each resource needs a mapping in the context or GameResource throws during this loop.
		for (GameResource resource : this) {
			resource.setResourceIds(mBkContext);
		}
	}
}
