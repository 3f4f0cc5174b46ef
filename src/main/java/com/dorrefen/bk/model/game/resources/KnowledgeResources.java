/*
 * Holds a knowledge item's icon, name and description resource ids, filled by the constructor.
 */
package com.dorrefen.bk.model.game.resources;

public class KnowledgeResources {

	public int icon;

	public int name;

	public int description;

	/**
	 * Constant initializer
	 */
	public KnowledgeResources(int icon, int name, int description) {
		this.icon = icon;
		this.name = name;
		this.description = description;
	}

}
