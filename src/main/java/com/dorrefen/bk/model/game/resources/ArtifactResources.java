package com.dorrefen.bk.model.game.resources;

/**
 * A Resource Information Container used in {@link Artifact}
 */
public class ArtifactResources {

	public int icon;

	public int poster;

	public int name;

	/**
	 * Constant initializer
	 */
	public ArtifactResources(int icon, int poster, int i18nName) {
		this.icon = icon;
		this.poster = poster;
		this.name = i18nName;
	}

}
