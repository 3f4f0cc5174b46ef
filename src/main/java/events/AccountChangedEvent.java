/*
 * Immutable event carrying one message resource id for whoever handles the account change.
 */
package events;

/**
 * Posted when the logged-in account changed; carries the text to tell the player.
 */
public class AccountChangedEvent {
    public final int messageResId;

    public AccountChangedEvent(int messageResId) {
        this.messageResId = messageResId;
    }
}
