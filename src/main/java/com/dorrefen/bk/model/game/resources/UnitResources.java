package com.dorrefen.bk.model.game.resources;

/**
 * A Resource Information Container used in {@link Unit}
 */
public class UnitResources {

	public int icon;

	public int name;

	public int poster;

	public int description;

	public int soundId;

	/**
	 * Constant initializer
	 * 
	 * @param name
	 *            the i18n resource id of the Units name
	 * @param poster
	 *            unit poster
	 */
	public UnitResources(int icon, int name, int poster, int description, int soundId) {
		this.icon = icon;
		this.name = name;
		this.poster = poster;
		this.description = description;
		this.soundId = soundId;
	}
}
