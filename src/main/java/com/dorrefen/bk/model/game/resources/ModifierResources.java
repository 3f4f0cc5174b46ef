package com.dorrefen.bk.model.game.resources;

public class ModifierResources {

	public int description;

	/**
	 * Constant initializer
	 * 
	 * @param description
	 *            the description resource id
	 */
	public ModifierResources(int description) {
		this.description = description;
	}

}
