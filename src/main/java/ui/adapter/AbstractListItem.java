/*
 * Base class for RecyclerView list items. It inflates the layout from getLayoutRes() without
 * attaching it, wraps it in the subclass's view holder, and on bind applies only the selected
 * flag. It keeps a stable id and enabled, selected and selectable flags, supplies no drag or swipe
 * hooks, and leaves the lifecycle callbacks empty. equals and hashCode use the stable id together
 * with the concrete class.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import items.ItemCallbacks;
import items.ListItem;

import fastadapter.hooks.ItemHook;

public abstract class AbstractListItem implements ListItem, ItemCallbacks {
    protected long stableId;
    protected boolean enabled;
    protected boolean selected;
    protected boolean selectable;

    public AbstractListItem() {
        // -1 marks an item with no identifier yet; each new item starts enabled, unselected and
        // selectable.
        this.stableId = -1L;
        this.enabled = true;
        this.selected = false;
        this.selectable = true;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = createView(parent.getContext(), parent);
        return newViewHolder(v);
    }

    public View createView(Context ctx, ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still gives the root the parent's layout params.
        return LayoutInflater.from(ctx).inflate(getLayoutRes(), parent, false);
    }

    public abstract RecyclerView.ViewHolder newViewHolder(View v);

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, List payloads) {
        // Payloads are ignored; only the selection state is pushed to the view.
        viewHolder.itemView.setSelected(isSelected());
    }

    @Override
    public ItemHook getDragDelegate() {
        return null;
    }

    @Override
    public ItemHook getSwipeDelegate() {
        return null;
    }

    @Override
    public boolean onFailedToRecycle(RecyclerView.ViewHolder holder) {
        // Returning false lets RecyclerView discard a holder that failed to recycle instead of
        // reusing it.
        return false;
    }

    @Override
    public void onRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onDetached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public ListItem setIdentifier(long id) {
        this.stableId = id;
        return this;
    }

    @Override
    public long getIdentifier() {
        return this.stableId;
    }

    @Override
    public ListItem setSelectedState(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public int hashCode() {
        // Hashes the stable id only, matching equals.
        return Long.valueOf(this.stableId).hashCode();
    }

    /**
     * Items are equal only if they share both class and stable id, so all items of one class still
     * at -1 compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractListItem that = (AbstractListItem) o;
        return this.stableId == that.stableId;
    }
}
