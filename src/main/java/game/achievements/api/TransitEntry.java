/*
 * Immutable pair of a registration id and a pushBit mask; toString renders both as
 * "registrationId=..., pushBit=...".
 */
package game.achievements.api;

/**
 * The server's answer to a push registration: the registration id it keeps and the push types
 * (bit mask) that are switched on.
 */
public class TransitEntry {
    public final String registrationId;
    public final int pushBit;

    public TransitEntry(String registrationId, int pushBit) {
        this.registrationId = registrationId;
        this.pushBit = pushBit;
    }

    @Override
    public String toString() {
        return "registrationId=" + registrationId + ", pushBit=" + pushBit;
    }
}
