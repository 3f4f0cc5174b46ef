package com.dorrefen.bk.model.game;

import com.google.gson.annotations.SerializedName;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ModifierResources;
import com.dorrefen.bk.util.ModifierType;

import java.io.Serializable;
import java.util.List;

/**
 * Game data for a modifier; the description id is filled in afterwards from resources held in
 * code.
 */
public class Modifier implements Serializable {

	public Integer primaryKey;

	public Integer order;

	public String identifier;

	/** description */
	public int descriptionId = 0;

	public Double percentage;

	public String corps;

	/** Type of the modifier */
	public ModifierType type;

	/** array of tuples ("What is modified", "WithWhat") */
	@SerializedName("targetArray")
	public List<String> targets;

	/** Artifact ID */
	public Integer artifactID;

	/**
	 * Assign resources defined in code to the instance.
	 * 
	 * @param bkContext
	 *            The BkContext for getting the modifier resources
	 */
	public void setResourceIds(BkContext bkContext) {
		ModifierResources modifierResources = bkContext.getModifierResource(identifier);
		// An identifier with no mapping leaves descriptionId at its default of 0 instead of
		// failing.
		if (modifierResources != null) {
			this.descriptionId = modifierResources.description;
		}
	}

}
