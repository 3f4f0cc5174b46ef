/*
 * A data holder that Gson fills from the world limits in the login response. Boxed fields stay
 * null when a key is absent, while the two int calculation types fall back to 0.
 */
package com.dorrefen.bk.model;

import java.util.List;

/**
 * The limits and rules of the world as the JSON login response gives them ("defaultValues"),
 * filled by Gson field by field.
 */
public class Defaultvalues {

	/** How modifiers are combined with artifacts and artifact patterns ("add" or a factor). */
	public static class BattleSystemValues {
		public String artifactOperator;
		public String patternOperator;
	}

	/**
	 * Stays null when the response has no battleSystemValues object, since Gson leaves unmatched
	 * fields at their initial value.
	 */
	public BattleSystemValues battleSystemValues;
	/** How modifiers and artifacts are combined (see ModifierCalculator). */
	public int modifierCalculationType;
	public int artifactCalculationType;
	public Integer alliancePlayerLimit;
	public Integer newbieProtectionDays;
	public Integer minimumVacationHours;
	public Integer vacationDelayHours;
	/** Unit ids a conquest needs; these are left out of the other unit lists. */
	public List<Integer> unitsNeededForConquest;
	/**
	 * Boxed like the other limits, so an absent key reads as null rather than 0; as a Float it
	 * keeps a fractional divisor.
	 */
	public Float transitDistanceDivisor;
	public Integer spySecondsPerField;
	public Integer maxMessageLength;
	public Integer maxDiscussionTitleLength;
	public Integer maxAllianceDescriptionLength;
	public Integer maxForumTopicLength;
	public Integer maxForumMessageLength;
	public Integer habitatBuildingUpgradeListBoundary;
	public Integer habitatUnitRecruitingListBoundary;
	public Integer minimumCastlesForMassMarketAction;
	public Integer minimumCastlesForMassRecruitAction;
	public Integer minimumCastlesForMassMissionAction;
}
