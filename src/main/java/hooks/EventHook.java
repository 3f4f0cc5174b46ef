package hooks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Listener for events on a view (or views) inside a list row, attached when the holder is made.
 */
public interface EventHook {
    /** The one view to listen on, or null. */
    View getView(RecyclerView.ViewHolder holder);

    /** Further views to listen on, or null. */
    List<View> getViews(RecyclerView.ViewHolder holder);
}
