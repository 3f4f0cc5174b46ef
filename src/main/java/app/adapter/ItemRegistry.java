/*
 * Maps each view type to one registered item, kept in a sparse array keyed by the item's type.
 */
package app.adapter;

import android.util.SparseArray;

import items.TypeRegistry;
import items.TypedItem;

/** Dynamic registry for {@link TypedItem}. */
public class ItemRegistry implements TypeRegistry {

  private final SparseArray itemsByType = new SparseArray();

  @Override
  public boolean register(TypedItem item) {
    // indexOfKey is negative when the key is absent, so a duplicate type returns false and the
    // earlier item stays.
    if (itemsByType.indexOfKey(item.getType()) < 0) {
      itemsByType.put(item.getType(), item);
      return true;
    }
    return false;
  }

  @Override
  public TypedItem get(int type) {
    // Returns null for an unregistered type.
    return (TypedItem) itemsByType.get(type);
  }
}
