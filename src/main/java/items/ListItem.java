/*
 * Extends TypedItem with what a recycler row needs: a layout resource, creating, binding and
 * unbinding its view holder, recycle-failure and window attach/detach hooks, drag and swipe hook
 * delegates, an enabled flag, selection state and a long identifier.
 */
package items;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import fastadapter.hooks.ItemHook;

import java.util.List;

/**
 * One row of a recycler list: it creates and binds its view holder, has a stable identifier and a
 * selection state.
 */
public interface ListItem extends TypedItem {

    int getLayoutRes();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(RecyclerView.ViewHolder holder, List payloads);

    /** Binds the holder and remembers this item on it. */
    void bindView(RecyclerView.ViewHolder holder, List payloads);

    void unbindView(RecyclerView.ViewHolder holder);

    boolean failedToRecycle(RecyclerView.ViewHolder holder);

    void attachToWindow(RecyclerView.ViewHolder holder);

    void detachFromWindow(RecyclerView.ViewHolder holder);

    ItemHook getDragDelegate();

    ItemHook getSwipeDelegate();

    boolean isEnabled();

    boolean isSelectable();

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * Returns a ListItem, so the setter calls here can be chained.
     */
    ListItem setSelectedState(boolean selected);

    long getIdentifier();

    ListItem setIdentifier(long id);
}
