package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.resources.ArtifactPatternResource;

import java.io.Serializable;

/**
 * Defines a pattern for an artifact field/view/body design.
 * 
 */
public class ArtifactPattern implements Serializable {

	public Integer primaryKey;

	public String identifier;

	public Double percentage;

	public ArtifactPatternResource artifactSpaces;

	/**
	 * Sets the integer of resource identifier.
	 * 
	 * @param bkContext
	 *            - container object for game resources.
	 */
	public void setResourceIds(BkContext bkContext) {
		// This replaces the field with whatever the context returns for the identifier, including
		// null.
		artifactSpaces = bkContext.getArtifactPatternSpaces(identifier);
	}

}
