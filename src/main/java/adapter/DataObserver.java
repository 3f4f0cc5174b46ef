/*
 * Callback pair for item replacement and filtering; onItemsSet gets the raw new list and a flag
 * for replacement.
 */
package adapter;

import java.util.List;

/**
 * Hears when an adapter's items are replaced or filtered.
 */
public interface DataObserver {
    void onItemsSet(List items, boolean replace);

    void onFilter(CharSequence constraint);
}
