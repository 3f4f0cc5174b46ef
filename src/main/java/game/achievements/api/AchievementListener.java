/*
 * Callbacks for when achievements have loaded and when one is unlocked.
 */
package game.achievements.api;

public interface AchievementListener {
    void onLoaded();

    void onAchievementUnlocked(TransitEntry achievement);
}
