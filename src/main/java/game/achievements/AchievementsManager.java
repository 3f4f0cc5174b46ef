/*
 * Ties achievement definitions, per-name progress counts and a GameCircleClient together.
 * attachClient must come first: it stores the client and loads achievements.plist from the assets.
 * Until then setCount drops values and the client calls do nothing. submitPending runs the checker
 * over every incomplete definition, sends each one that changed to the client, then clears the
 * counts.
 */
package game.achievements;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.util.DefaultValueMap;

import java.util.HashMap;
import java.util.Map;

import gamecircle.GameCircleClient;

public class AchievementsManager {
    private final BkContext context;
    private Map achievements = new HashMap();
    private final DefaultValueMap counts;
    private GameCircleClient client;
    private final AchievementChecker checker;

    public AchievementsManager(BkContext context) {
        this.context = context;
        this.counts = new DefaultValueMap(Integer.valueOf(0));
        this.checker = new AchievementChecker(context, this);
    }

    private void loadDefinitions() {
        try {
            NSObject plist = BinaryPropertyListParser.parse(this.context.getAssets().open("achievements.plist"));
            this.achievements = AchievementDefinition.parseAll(plist);
        } catch (Exception e) {
            // Any read or parse failure is rethrown unchecked, so it surfaces from attachClient.
            throw new RuntimeException("could not load gamecircle definition file", e);
        }
    }

    public void submitPending() {
        if (this.client != null && this.client.isSignedIn()) {
            for (Object obj : this.achievements.values()) {
                AchievementDefinition def = (AchievementDefinition) obj;
                // Completed definitions are skipped here, so a finished achievement is not sent
                // again from this loop.
                if (!def.completed && this.checker.checkAchievement(def)) {
                    this.client.updateAchievement(def);
                }
            }
            // Counts are cleared only after a signed-in submit; while signed out they stay in
            // place, and the additive checks use them once a submit runs.
            clearCounts();
        }
    }

    public int getCount(String key) {
        return ((Integer) this.counts.get(key)).intValue();
    }

    public boolean isSignedIn() {
        return this.client != null && this.client.isSignedIn();
    }

    public void signIn() {
        if (this.client != null) {
            this.client.signIn();
        }
    }

    public void signOut() {
        if (this.client != null) {
            this.client.signOut();
        }
    }

    public void showLeaderboards() {
        if (this.client != null) {
            this.client.showLeaderboards();
        }
    }

    public void clearCounts() {
        this.counts.clear();
    }

    public void setCount(String key, int count) {
        if (this.client != null) {
            // Replaces the previous count for the key rather than adding to it.
            this.counts.put(key, Integer.valueOf(count));
        }
    }

    public void attachClient(GameCircleClient client) {
        if (client != null) {
            this.client = client;
            client.setCallbacks(new GameCircleClient.ClientCallbacks() {
            });
            loadDefinitions();
        }
    }

    public void showAchievements() {
        if (this.client != null && this.client.isSignedIn()) {
            this.client.showAchievements();
        }
    }
}
