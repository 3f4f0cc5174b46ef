/*
 * Pairs an int view type with a factory for the view holders of rows of that type.
 */
package items;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An item of a list adapter with a view type.
 */
public interface TypedItem {
    int getType();

    /** Creates a view holder for a row of this item's type. */
    RecyclerView.ViewHolder getViewHolder(ViewGroup parent);
}
