package fastadapter.hooks;

/**
 * Handler an item gives for drag or swipe gestures on its row (items without one return null).
 */
public interface ItemHook {
}
