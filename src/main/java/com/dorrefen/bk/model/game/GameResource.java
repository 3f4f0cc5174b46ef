package com.dorrefen.bk.model.game;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ResourceResources;

import java.io.Serializable;

/**
 * Represents a resource type (like gold, stone or wood).
 */
public class GameResource implements Serializable {
	public Integer primaryKey;

	public String identifier;

	/** Resource name */
	public int nameId;
	/** Icon for this resource */
	public int iconId;

	public Integer order;

	public int soundId;

	/** Assign resources defined in code to the instance. */
	public void setResourceIds(BkContext context) {
		// The lookup result is used without a null check, so an identifier with no mapping in the
		// context fails here rather than leaving the ids at zero.
		final ResourceResources resource = context.getResourceResource(identifier);
		this.iconId = resource.icon;
		this.nameId = resource.name;
		this.soundId = resource.soundId;
	}
}
