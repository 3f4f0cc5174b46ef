/*
 * Declares the hooks run when an item's view holder is recycled, fails to recycle, attaches or
 * detaches.
 */
package items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Life-cycle callbacks of an item's view holder.
 */
public interface ItemCallbacks {
    boolean onFailedToRecycle(RecyclerView.ViewHolder holder);

    void onRecycled(RecyclerView.ViewHolder holder);

    void onAttached(RecyclerView.ViewHolder holder);

    void onDetached(RecyclerView.ViewHolder holder);
}
