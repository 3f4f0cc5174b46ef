package gamecircle;

/**
 * An achievement as the achievement service lists it.
 */
public interface AchievementListing {
}
