package com.dorrefen.bk.model.game.resources;

/**
 * A Resource Information Container used in {@link GameResource}
 */
public class ResourceResources {

	/** icon for the resource */
	public int icon;

	/** The mapped id of the resource name. */
	public int name;

	/** The mapped id of the sound ressource. */
	public int soundId;

	/**
	 * 
	 * Constant initializer
	 * 
	 * @param icon
	 *            the resource icon id
	 * @param i18nName
	 *            the i18n resource name id
	 */
	public ResourceResources(int icon, int i18nName, int soundId) {
		this.icon = icon;
		this.name = i18nName;
		this.soundId = soundId;
	}
}
