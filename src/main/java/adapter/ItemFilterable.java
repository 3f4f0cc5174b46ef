package adapter;

import android.widget.Filterable;

/**
 * An adapter whose rows can be filtered by a text.
 */
public interface ItemFilterable extends Filterable {
}
