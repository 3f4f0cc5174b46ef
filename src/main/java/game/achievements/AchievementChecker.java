/*
 * Measures an achievement's progress from the live session player and from counts held by the
 * manager. Each check first compares the achievement's keyPath with its own string and returns
 * false on a mismatch; these strings all differ, so at most one check acts on a given achievement.
 * The matching check parses a threshold from the predicate, writes percentage and reports whether
 * it did. checkAchievement runs every check and then derives completed from the percentage.
 */
package game.achievements;

import android.util.SparseIntArray;

import app.util.Strings;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.habitat.Habitat;

public class AchievementChecker {
    private final BkContext context;
    private final AchievementsManager manager;

    public AchievementChecker(BkContext context, AchievementsManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private boolean checkAllianceInvitations(AchievementDefinition achievement) {
        if (!"player.alliance.invitations".equals(achievement.keyPath) || this.manager.getCount(achievement.name) <= 0) {
            return false;
        }
        // Adds rather than sets: each counted invitation is worth 100 divided by the predicate's
        // trailing number, e.g. 2 counted with a trailing 5 adds 40. The manager clears its counts
        // after a submit, so the same batch is added once.
        achievement.percentage += this.manager.getCount(achievement.name) * percentPerUnit(achievement.predicate);
        return true;
    }

    private boolean checkBuildingUpgrades(AchievementDefinition achievement) {
        if (!"player.buildingUpgrades".equals(achievement.keyPath)) return false;
        // The predicate must contain >= or indexing [1] throws; the trimmed text after it is the
        // required count.
        String countString = achievement.predicate.split(">=")[1].trim();
        int buildingUpgrades = Strings.parseIntOr(countString, -1);
        if (buildingUpgrades == -1) {
            return false;
        }
        int totalUpgrades = 0;
        for (Habitat habitat : context.session.player.getHabitats()) {
            totalUpgrades += habitat.getBuildingUpgrades().size();
        }
        // Progress is the share of the target reached, e.g. 3 upgrades toward 10 gives 30; it is
        // not capped at 100, and a value not above the stored one is ignored.
        float newPercent = ((float) totalUpgrades / buildingUpgrades) * 100.0f;
        if (newPercent <= achievement.percentage) return false;
        achievement.percentage = newPercent;
        return true;
    }

    // Reads the number at the end of the predicate, or -1 if there is none.
    private int parseTrailingNumber(String predicate) {
        String count = Strings.extract("\\d*$", predicate);
        return Strings.parseIntOr(count, -1);
    }

    private float percentPerUnit(String predicate) {
        int count = parseTrailingNumber(predicate);
        // Share of 100 that one counted unit is worth, e.g. a trailing 4 gives 25.
        return 100.0f / ((float) count * 1.0f);
    }

    private boolean checkAllianceJoined(AchievementDefinition achievement) {
        // Having any alliance completes this at once.
        if ("player.alliance".equals(achievement.keyPath) && this.context.session.player.hasAlliance()) {
            achievement.percentage = 100.0f;
            return true;
        }
        return false;
    }

    private boolean checkArtifacts(AchievementDefinition achievement) {
        if (!"player.artifacts".equals(achievement.keyPath)) return false;
        String countString = achievement.predicate.split(">=")[1].trim();
        int artifacts = Strings.parseIntOr(countString, -1);
        if (artifacts == -1) {
            return false;
        }
        // Same rule as building upgrades with the player's artifacts as the count: 2 of 8 gives
        // 25, and only a rise is stored.
        float newPercent = ((float) context.session.player.getArtifacts().size() / artifacts) * 100.0f;
        if (newPercent <= achievement.percentage) return false;
        achievement.percentage = newPercent;
        return true;
    }

    private boolean checkHabitatArray(AchievementDefinition achievement) {
        if (!"player.habitatArray".equals(achievement.keyPath)) return false;
        // Matches only this exact predicate text, and is met when the player has no habitats.
        if ("(@count == 0) || (SELF = nil)".equals(achievement.predicate)) {
            if (this.context.session.player.getHabitats().isEmpty()) {
                achievement.percentage = 100.0f;
                return true;
            }
        } else if (achievement.predicate.startsWith("@count >= ")) {
            int count = parseTrailingNumber(achievement.predicate);
            if (count != -1 && this.context.session.player.getHabitats().size() >= count) {
                achievement.percentage = 100.0f;
                return true;
            }
        } else if (achievement.predicate.startsWith("ANY SELF.points == ")) {
            int requiredPoints = parseTrailingNumber(achievement.predicate);
            for (Habitat habitat : this.context.session.player.getHabitats()) {
                if (habitat.getPoints() == requiredPoints) {
                    achievement.percentage = 100.0f;
                    return true;
                }
            }
        } else if (achievement.predicate.startsWith("@sum.knowledgeArray.@count >= ")) {
            int knowledgeCount = 0;
            for (Habitat habitat : this.context.session.player.getHabitats()) {
                knowledgeCount += habitat.getKnowledges().length;
            }
            int requiredKnowledge = parseTrailingNumber(achievement.predicate);
            if (requiredKnowledge != -1) {
                // This branch overwrites percentage and returns true even when the value is the
                // same, e.g. 3 knowledges across all habitats toward 12 gives 25.
                achievement.percentage = ((float) knowledgeCount) * (100.0f / ((float) requiredKnowledge * 1.0f));
                return true;
            }
        }
        return false;
    }

    private boolean checkMissions(AchievementDefinition achievement) {
        if (!"player.missions".equals(achievement.keyPath)) return false;
        // executeMissions0 accumulates per counted mission as invitations do, while
        // executeConcurrentMissions0 completes outright once the count reaches the trailing
        // number.
        if (achievement.name.endsWith("executeMissions0") && this.manager.getCount(achievement.name) > 0) {
            achievement.percentage += this.manager.getCount(achievement.name) * percentPerUnit(achievement.predicate);
            return true;
        } else if (achievement.name.endsWith("executeConcurrentMissions0") && this.manager.getCount(achievement.name) >= parseTrailingNumber(achievement.predicate)) {
            achievement.percentage = 100.0f;
            return true;
        }
        return false;
    }

    private boolean checkPlayerPoints(AchievementDefinition achievement) {
        if (!"player".equals(achievement.keyPath)) return false;
        if (achievement.predicate.startsWith("points >=")) {
            int points = parseTrailingNumber(achievement.predicate);
            // Point thresholds are all or nothing: percentage jumps to 100 once the player's
            // points reach the trailing number.
            if (points != -1 && this.context.session.player.getPoints() >= points) {
                achievement.percentage = 100.0f;
                return true;
            }
        } else if (achievement.predicate.startsWith("numberOfUnitsAtHomeHabitat >= ")) {
            int totalUnits = 0;
            for (Habitat habitat : this.context.session.player.getHabitats()) {
                // Units are summed over every habitat and every unit type.
                SparseIntArray units = habitat.getUnits().getCounts();
                for (int i = 0; i < units.size(); i++) {
                    totalUnits += units.valueAt(i);
                }
            }
            int requiredUnits = parseTrailingNumber(achievement.predicate);
            if (requiredUnits != -1 && totalUnits >= requiredUnits) {
                achievement.percentage = 100.0f;
                return true;
            }
        }
        return false;
    }

    private boolean checkRecruitments(AchievementDefinition achievement) {
        if (!"player.recruitments".equals(achievement.keyPath)) return false;
        String countString = achievement.predicate.split(">=")[1].trim();
        int recruitments = Strings.parseIntOr(countString, -1);
        if (recruitments == -1) {
            return false;
        }
        int totalRecruitments = 0;
        for (Habitat habitat : this.context.session.player.getHabitats()) {
            totalRecruitments += habitat.getRecruitments().size();
        }
        // Each habitat contributes the size of its recruitments list, e.g. 5 entries toward 20
        // gives 25; only a rise is stored.
        float newPercent = ((float) totalRecruitments / recruitments) * 100.0f;
        if (newPercent <= achievement.percentage) return false;
        achievement.percentage = newPercent;
        return true;
    }

    private boolean checkWorldUnlocked(AchievementDefinition achievement) {
        if (!"world".equals(achievement.keyPath) || !this.context.session.isLoggedIn()) return false;
        achievement.percentage = 100.0f;
        return true;
    }

    public boolean checkAchievement(AchievementDefinition achievement) {
        boolean changed = false;
        // The non-short-circuit |= makes every check run, and changed is true if any of them
        // updated percentage.
        changed |= checkPlayerPoints(achievement);
        changed |= checkRecruitments(achievement);
        changed |= checkBuildingUpgrades(achievement);
        changed |= checkArtifacts(achievement);
        changed |= checkHabitatArray(achievement);
        changed |= checkMissions(achievement);
        changed |= checkWorldUnlocked(achievement);
        changed |= checkAllianceJoined(achievement);
        changed |= checkAllianceInvitations(achievement);
        // completed is recomputed after all checks, so any percentage of 100 or more, including an
        // overshoot, marks it done.
        achievement.completed = achievement.percentage >= 100.0f;
        return changed;
    }
}
