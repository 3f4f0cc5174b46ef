/*
 * Holds a building's icon, name, poster, description and sound resource ids, filled by the
 * constructor from its arguments in that order.
 */
package com.dorrefen.bk.model.game.resources;

/**
 * The Building Resources.
 * 
 */
public class BuildingResources {

	public int icon;

	public int name;

	public int poster;

	public int description;

	public int sound;

	/**
	 * Constant initializer.
	 */
	public BuildingResources(int icon, int name, int poster, int description, int sound) {
		this.icon = icon;
		this.name = name;
		this.poster = poster;
		this.description = description;
		this.sound = sound;
	}

}
