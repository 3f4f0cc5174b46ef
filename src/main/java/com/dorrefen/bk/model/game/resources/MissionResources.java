/*
 * Holds a mission's icon, name and description resource ids.
 */
package com.dorrefen.bk.model.game.resources;

public class MissionResources {

	public int icon;

	public int name;

	public int description;
	
	/** Constant initializer */
	public MissionResources(int icon, int title, int description){
		this.icon = icon;
		// The title argument is stored as name.
		this.name = title;
		this.description = description;
	}

}
