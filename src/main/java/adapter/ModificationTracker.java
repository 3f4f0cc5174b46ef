/*
 * Hook run over items before they enter a list; the default fills in missing identifiers in place
 * and returns the same list.
 */
package adapter;

import items.ListItem;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Looks at items before they are added: the default gives each item without an identifier (-1) a
 * new negative one, so every row has a stable id.
 */
public interface ModificationTracker {

    ModificationTracker DEFAULT = new ModificationTracker() {
        // Shared by every list that uses the default; decrementAndGet hands out -3, -4 and so on,
        // so generated ids only fall and never reach the -1 marker.
        private final AtomicLong next = new AtomicLong(-2L);

        @Override
        public List<ListItem> track(List<ListItem> items) {
            for (ListItem item : items) {
                // Items that already have an id keep it, so a second track over the same items
                // changes nothing.
                if (item.getIdentifier() == -1L) {
                    item.setIdentifier(next.decrementAndGet());
                }
            }
            return items;
        }
    };

    List<ListItem> track(List<ListItem> items);
}
