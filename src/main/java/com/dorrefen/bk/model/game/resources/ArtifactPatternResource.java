package com.dorrefen.bk.model.game.resources;

import com.dorrefen.bk.R;

/**
 * Holds internal references to resources needed to represent an {@link ArtifactPattern} in the
 * user interface.
 * 
 */
public class ArtifactPatternResource {

	/**
	 * Reference to the pattern's i18n name.
	 */
	public int name;

	/**
	 * References to the spaces which this {@link ArtifactPattern} features.
	 */
	public int[] spaces;

	/**
	 * Constant initializer
	 * 
	 * @param name
	 *            - internal reference to i18n name.
	 * @param spaces
	 *            - internal ids of the spaces
	 */
	public ArtifactPatternResource(int name, int... spaces) {
		super();
		this.name = name;
		// The varargs array is stored as it is, so changing it changes this pattern.
		this.spaces = spaces;
	}

	/**
	 * Returns the R.drawable.id of the overlay icon for the given view.
	 */
	public int getIconForView(int viewId) {
		// A view in neither group gets 0, meaning no overlay.
		int result = 0;
		// horizontally
		if ((R.id.pattern_space_1_1_h == viewId) || (R.id.pattern_space_1_2_h == viewId) || (R.id.pattern_space_3_1_h == viewId) || (R.id.pattern_space_3_2_h == viewId) || (R.id.pattern_space_5_1_h == viewId) || (R.id.pattern_space_5_2_h == viewId)) {
			result = R.drawable.artifact_selection_horizontal;
		}
		// vertically
		else if ((R.id.pattern_space_2_1_v == viewId) || (R.id.pattern_space_2_2_v == viewId) || (R.id.pattern_space_2_3_v == viewId) || (R.id.pattern_space_4_1_v == viewId) || (R.id.pattern_space_4_2_v == viewId) || (R.id.pattern_space_4_3_v == viewId)) {
			result = R.drawable.artifact_selection_vertical;
		}
		return result;
	}

}
