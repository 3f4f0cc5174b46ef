/*
 * Maps each raw object to the item a list should show, with null meaning the object is left out.
 */
package adapter;

/**
 * Turns a raw object into a list item; null drops the object.
 */
public interface ItemFactory {

    /** For lists that already hold list items: returns the object itself, or null if it is none. */
    ItemFactory DEFAULT = new ItemFactory() {
        @Override
        public Object create(Object object) {
            // Anything that is not a ListItem, null included, maps to null and is dropped.
            return object instanceof items.ListItem ? object : null;
        }
    };

    Object create(Object object);
}
