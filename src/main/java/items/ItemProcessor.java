/*
 * Declares how adapter items get ids, either one at a time or a whole list.
 */
package items;

import java.util.List;

/**
 * Gives ids to the items added to an adapter.
 */
public interface ItemProcessor {
    /** Gives every item without an id a new one; returns the same list. */
    List assignIds(List items);

    long nextId(Item item);
}
