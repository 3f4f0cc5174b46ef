package com.dorrefen.bk.model.game.artifact;

/**
 * 
 * Shows all the available artifacts in a category for a certain finest time period
 * 
 * 
 */
public class ArtifactSummary {

	public int icon;

	public int type;

	public int target;

	public ArtifactSummary(int icon, Integer[] typeTarget) {
		super();
		this.icon = icon;
		// The array must hold at least two elements, in the order {type, target}, as in the
		// Artifact.TYPE_* arrays.
		this.type = typeTarget[0];
		this.target = typeTarget[1];
	}

	/**
	 * A string used to identify the artifact type in the Request dictionary
	 */
	public String getAtString() {
		// For example, type 4 with target 1 gives "4_1".
		return type + "_" + target;
	}

}
