/*
 * Declares sign-in, sign-out, achievement update and screen calls of an achievement client;
 * setCallbacks installs the ClientCallbacks that hear sign-in changes.
 */
package gamecircle;

/**
 * A connection to an achievement service: sign-in, achievement updates and the service's own
 * achievement and leaderboard screens.
 */
public interface GameCircleClient {

    /** Hears the service's sign-in changes. */
    interface ClientCallbacks {
    }

    boolean isSignedIn();

    void signIn();

    void signOut();

    void setCallbacks(ClientCallbacks callbacks);

    void updateAchievement(AchievementListing achievement);

    void showAchievements();

    void showLeaderboards();
}
