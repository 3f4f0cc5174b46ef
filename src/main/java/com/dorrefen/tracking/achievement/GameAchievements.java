/*
 * A named ArrayList of AchievementEntry items that adds no behaviour of its own.
 */
package com.dorrefen.tracking.achievement;

import java.util.ArrayList;

public class GameAchievements extends ArrayList<AchievementEntry>
{
	/**
	 * Changing this id makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -932726731913158947L;
}
