package events;

/**
 * What a store reports its events to.
 */
public interface StoreOptions {
}
