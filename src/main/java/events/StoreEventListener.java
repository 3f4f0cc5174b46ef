package events;

/**
 * A store that takes part in the purchase events.
 */
public interface StoreEventListener {
}
