/*
 * Holds a corps's icon id and i18n name id, filled by the constructor.
 */
package com.dorrefen.bk.model.game.resources;

public class CorpsResources {

	public int icon;

	public int name;

	/**
	 * Constant initializer
	 */
	public CorpsResources(int icon, int i18nName) {
		this.icon = icon;
		this.name = i18nName;
	}

}
