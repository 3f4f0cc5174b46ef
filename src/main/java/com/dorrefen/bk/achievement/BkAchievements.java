/*
 * Updates the progress of each unfinished achievement entry from the session's player state and
 * the store's achievement counters. checkAchievements walks the achievement manager's entries and
 * offers each one to the check methods in turn. Each check matches a single keyPath string, so at
 * most one of them can return true for an entry. A check reads a target number from the entry's
 * predicate text, writes progress as a percentage, and returns true only when it wrote progress.
 * Entries that reach 100 are marked completed and updated, and the manager is saved once after the
 * loop.
 */
package com.dorrefen.bk.achievement;

import android.util.SparseIntArray;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.game.artifact.PlayerArtifacts;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.store.StoreManager;
import com.dorrefen.bk.util.BkLogger;
import com.dorrefen.tracking.achievement.AchievementEntry;
import com.dorrefen.tracking.achievement.AchievementStats;
import com.dorrefen.tracking.achievement.GameAchievements;

public class BkAchievements extends GameAchievements {
	/**
	 * Supplies both the store manager, for stored counters and entries, and the session, for
	 * player data.
	 */
	private final BkContext context;

	public BkAchievements(final BkContext context) {
		this.context = context;
	}

	/**
	 * Does nothing when the store has no achievement manager; otherwise it saves even if no entry
	 * changed.
	 */
	public void checkAchievements() {
		final StoreManager store = this.context.getStoreManager();
		if (store.getAchievementManager() != null) {
			for (final AchievementEntry each : store.getAchievementManager().entries) {
				// Completed entries are never rechecked, so their progress is frozen once they
				// finish.
				if (each.completed) continue;

				// The || chain stops at the first check that wrote progress; checks for other
				// keyPaths return false without touching the entry.
				if (this.checkPlayer(each)
					|| this.checkRecruitments(each)
					|| this.checkBuildingUpgrades(each)
					|| this.checkArtifacts(each)
					|| this.checkHabitatArray(each)
					|| this.checkMissions(each)
					|| this.checkWorld(each)
					|| this.checkAlliance(each)
					|| this.checkAllianceInvitations(each)) {
					// Progress can pass 100: six counted invitations against ">= 5" give 120,
					// which still completes the entry.
					if (each.progress >= 100f) {
						each.completed = true;
					}
					// Only entries whose progress a check just wrote are handed back to the
					// manager.
					store.getAchievementManager().update(each);
				}
			}
			store.getAchievementManager().save();
		}
	}

	private boolean checkAllianceInvitations(final AchievementEntry entry) {
		if ("player.alliance.invitations".equals(entry.keyPath)) {
			final AchievementStats achievements = this.context.getStoreManager().getAchievementManager();
			// A count of zero leaves the entry untouched and reports no change.
			if (achievements.getCount(entry.identifier) > 0) {
				// Sets progress from the stored count, so repeated calls do not accumulate; with
				// ">= 5" each counted invitation adds 20 percent.
				entry.progress = achievements.getCount(entry.identifier) * percentPerUnit(entry.predicate, ">= ");
				return true;
			}
		}
		return false;
	}

	/**
	 * All or nothing: any alliance membership sets 100, and there is no partial progress.
	 */
	private boolean checkAlliance(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		if ("player.alliance".equals(entry.keyPath)) {
			if (this.context.session.player.hasAlliance()) {
				entry.progress = 100f;
				isAchievementReached = true;
			}
		}
		return isAchievementReached;
	}

	private boolean checkArtifacts(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		if ("player.artifacts".equals(entry.keyPath)) {
			// The target is the trimmed text after ">="; for example "@count >= 4" gives 4.
			final int artifacts = Integer.valueOf(entry.predicate.split(">=")[1].trim());
			final PlayerArtifacts playerArtifacts = this.context.session.player.getArtifacts();
			// Missing artifacts count as zero collected.
			final float alreadyCollected = (float) (playerArtifacts != null ? playerArtifacts.size() : 0);
			final float percentage = (alreadyCollected / artifacts) * 100f;
			// Only a rise is written: with 3 of 4 collected progress becomes 75, and a later lower
			// or equal figure leaves 75 and returns false.
			if (!(percentage <= entry.progress)) {
				entry.progress = percentage;
				isAchievementReached = true;
			}
		}
		return isAchievementReached;
	}

	private boolean checkWorld(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		// Being logged in to the session is enough to set 100.
		if ("world".equals(entry.keyPath)) {
			if (this.context.session.isLoggedIn()) {
				entry.progress = 100f;
				isAchievementReached = true;
			}
		}
		return isAchievementReached;
	}

	private boolean checkMissions(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		if ("player.missions".equals(entry.keyPath)) {
			// The identifier suffix selects the rule: executed missions give partial progress,
			// while concurrent missions are all or nothing.
			if (entry.identifier.endsWith("executeMissions0")) {
				// progress follows the executed mission count
				if (this.context.getStoreManager().getAchievementManager().getCount(entry.identifier) > 0) {
					entry.progress = this.context.getStoreManager().getAchievementManager().getCount(entry.identifier)
						* percentPerUnit(entry.predicate, ">= ");
					isAchievementReached = true;
				}
			} else if (entry.identifier.endsWith("executeConcurrentMissions0")) {
				// Completes once the stored count reaches the number after "== " in the predicate.
				if (this.context.getStoreManager().getAchievementManager().getCount(entry.identifier) >= parseValueAfter(entry.predicate,
					"== ")) {
					entry.progress = 100f;
					isAchievementReached = true;
				}
			}
		}
		return isAchievementReached;
	}

	private boolean checkBuildingUpgrades(final AchievementEntry achievement) {
		boolean isAchievementReached = false;
		if ("player.buildingUpgrades".equals(achievement.keyPath)) {
			final int buildingUpgrades = Integer.valueOf(achievement.predicate.split(">=")[1].trim());
			int alreadyHave = 0;
			final HabitatList habitatList = this.context.session.player.getHabitats();
			// Counts upgrades across every habitat the player owns.
			for (int i = 0; i < habitatList.size(); i++) {
				final Habitat habitat = habitatList.getHabitat(i);
				alreadyHave += habitat.getBuildingUpgrades().size();
			}
			// Habitats with 3 and 2 upgrades against a target of 10 give 5 / 10 * 100 = 50.
			final float percentage = ((float) alreadyHave / buildingUpgrades) * 100f;
			if (!(percentage <= achievement.progress)) {
				achievement.progress = percentage;
				isAchievementReached = true;
			}
		}
		return isAchievementReached;
	}

	private boolean checkRecruitments(final AchievementEntry achievement) {
		boolean isAchievementReached = false;
		if ("player.recruitments".equals(achievement.keyPath)) {
			final int maxUnitsToRecruit = Integer.valueOf(achievement.predicate.split(">=")[1].trim());
			int alreadyRecruited = 0;

			final HabitatList habitatList = this.context.session.player.getHabitats();
			for (int i = 0; i < habitatList.size(); i++) {
				final Habitat habitat = habitatList.getHabitat(i);
				// A habitat with no recruitment list adds nothing.
				alreadyRecruited += habitat.getRecruitments() != null ? habitat.getRecruitments().size() : 0;
			}
			// The float cast avoids integer division: 7 recruited of 20 gives 35 rather than 0.
			final float percentage = ((float) alreadyRecruited / maxUnitsToRecruit) * 100f;
			if (!(percentage <= achievement.progress)) {
				achievement.progress = percentage;
				isAchievementReached = true;
			}
		}

		return isAchievementReached;
	}

	private boolean checkHabitatArray(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		if ("player.habitatArray".equals(entry.keyPath)) {
			// This exact predicate string is met only when the player's habitat array is empty.
			if ("(@count == 0) || (SELF = nil)".equals(entry.predicate)) {
				if (this.context.session.player.getHabitatArray().size() == 0) {
					entry.progress = 100f;
					isAchievementReached = true;
				}
			} else if (entry.predicate.startsWith("@count >= ")) {
				// parse min habitat count
				final int minHabitats = parseValueAfter(entry.predicate, ">= ");
				// The predicate is accepted only if it equals the prefix plus the parsed number. A
				// tail that fails to parse yields 0, the rebuilt text then differs, and the entry
				// is left alone.
				if (("@count >= " + minHabitats).equals(entry.predicate)) {
					if (this.context.session.player.getHabitatArray().size() >= minHabitats) {
						entry.progress = 100f;
						isAchievementReached = true;
					}
				}
			} else if (entry.predicate.startsWith("ANY SELF.points == ")) {
				// parse habitat score
				final int points = parseValueAfter(entry.predicate, "== ");
				final HabitatList habitatList = this.context.session.player.getHabitats();
				for (int i = 0; i < habitatList.size(); i++) {
					// Exact equality with any one habitat's points is enough, and the method
					// returns at once.
					if (habitatList.getHabitat(i).getPoints() == points) {
						entry.progress = 100f;
						return true;
					}
				}
			} else if (entry.predicate.startsWith("@sum.knowledgeArray.@count >= ")) {
				// parse number of knowledges needed
				final int artifactDiscoveries = parseValueAfter(entry.predicate, ">= ");
				int discoverdArtifacts = 0;
				final HabitatList habitatList = this.context.session.player.getHabitats();
				for (int i = 0; i < habitatList.size(); i++) {
					// Adds up the length of each habitat's knowledge array.
					discoverdArtifacts += habitatList.getHabitat(i).getKnowledges().length;
				}
				if (("@sum.knowledgeArray.@count >= " + artifactDiscoveries).equals(entry.predicate)) {
					// Unlike the artifact check, this overwrites progress on every call without
					// comparing it to the old value. For example, 6 of 8 gives 12.5 * 6 = 75.
					entry.progress = (100f / (artifactDiscoveries * 1f)) * discoverdArtifacts;
					isAchievementReached = true;
				}
			}
		}
		return isAchievementReached;
	}

	private boolean checkPlayer(final AchievementEntry entry) {
		boolean isAchievementReached = false;
		if ("player".equals(entry.keyPath)) {
			// The prefix test has no trailing space, but parsing needs ">= ", and the rebuild
			// check rejects any other spacing.
			if (entry.predicate.startsWith("points >=")) {
				final int scoreToAchieve = parseValueAfter(entry.predicate, ">= ");
				if (("points >= " + scoreToAchieve).equals(entry.predicate)) {
					if (this.context.session.player.getPoints() >= scoreToAchieve) {
						entry.progress = 100f;
						isAchievementReached = true;
					}
				}
			} else if (entry.predicate.startsWith("numberOfUnitsAtHomeHabitat >= ")) {
				int units = 0;
				final HabitatList habitatList = this.context.session.player.getHabitats();
				for (int i = 0; i < habitatList.size(); i++) {
					// Adds every unit count from each habitat's units, so the total covers all of
					// the player's habitats.
					final SparseIntArray troops = habitatList.getHabitat(i).getUnits().getCounts();
					for (int j = 0; j < troops.size(); j++) {
						units += troops.valueAt(j);
					}
				}
				final int unitsToHave = parseValueAfter(entry.predicate, ">= ");
				if (("numberOfUnitsAtHomeHabitat >= " + unitsToHave).equals(entry.predicate)) {
					if (units >= unitsToHave) {
						entry.progress = 100f;
						isAchievementReached = true;
					}
				}
			}
		}
		return isAchievementReached;
	}

	private int parseValueAfter(final String data, final String mark) {
		final int ix = data.indexOf(mark);
		final int tc = mark.length();
		final String tail = data.substring(ix + tc, data.length());
		try {
			return Integer.parseInt(tail);
		} catch (final NumberFormatException nfe) {
			BkLogger.error(BkAchievements.class.toString(), "cannot parse '" + tail + "' from '" + data
				+ "' after: '" + mark + "'");
		}
		return 0;
	}

	/**
	 * Gives the percentage that one counted unit is worth: ">= 5" gives 100 / 5 = 20.
	 */
	private float percentPerUnit(final String data, final String mark) {
		return 100f / (parseValueAfter(data, mark) * 1f);
	}

}
