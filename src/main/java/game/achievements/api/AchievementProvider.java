/*
 * Exposes the current achievements as a single map from its implementer.
 */
package game.achievements.api;

import java.util.Map;

public interface AchievementProvider {
    Map getAchievements();
}
