/*
 * Holds one prototype TypedItem per view type, which get looks up by that type's int.
 */
package items;

/**
 * Remembers one prototype item per view type, to create the view holders of that type.
 */
public interface TypeRegistry {
    /** Registers the item for its type; false when the type already has one. */
    boolean register(TypedItem item);

    TypedItem get(int type);
}
