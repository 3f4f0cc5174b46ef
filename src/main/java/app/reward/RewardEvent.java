/*
 * Immutable event carrying only the reward type, set once in the constructor.
 */
package app.reward;

/**
 * Posted when a reward may have been earned (e.g. after a video); receivers refresh what shows
 * rewards. The type names the kind of reward (1: video).
 */
public class RewardEvent {
    public final int type;

    public RewardEvent(int type) {
        this.type = type;
    }
}
