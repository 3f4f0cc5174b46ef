// Stand-in for FastAdapter's core adapter (com.mikepenz.fastadapter.FastAdapter): shows a list of items in the RecyclerView stand-in.
package com.mikepenz.fastadapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fastadapter.hooks.DefaultViewHolderFactory;
import fastadapter.hooks.ViewHolderCallbackDispatcher;
import fastadapter.hooks.ViewHolderCallbacks;
import fastadapter.hooks.ViewHolderFactory;
import hooks.EventHook;
import items.ListItem;
import items.TypedItem;

public class FastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ListItem> mItems;
    private final SparseArray<TypedItem> mTypeInstances = new SparseArray<>();
    private final List<EventHook> mEventHooks = new ArrayList<>();
    private final ViewHolderFactory mViewHolderFactory = new DefaultViewHolderFactory();
    private final ViewHolderCallbacks mViewHolderCallbacks = new ViewHolderCallbackDispatcher();

    /**
     * Copies the items once, so later changes to the passed list never show. FastAdapter itself
     * gets its items from item adapters added to it, not from a constructor list.
     */
    public FastAdapter(List<? extends ListItem> items) {
        mItems = new ArrayList<>(items);
        for (ListItem item : mItems) {
            if (mTypeInstances.indexOfKey(item.getType()) < 0) {
                mTypeInstances.put(item.getType(), item);
            }
        }
    }

    /** The item at a position, or null outside the list. */
    public ListItem M(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    /** The first item seen of a view type; it creates the holders of that type. */
    public TypedItem P(int type) {
        return mTypeInstances.get(type);
    }

    /** The event hooks bound to every new holder. */
    public List<EventHook> J() {
        return mEventHooks;
    }

    public int getHolderAdapterPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = mViewHolderFactory.createViewHolder(this, parent, viewType);
        return mViewHolderFactory.prepareViewHolder(this, holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(R.id.fastadapter_item_adapter, this);
        mViewHolderCallbacks.bindView(holder, position, Collections.emptyList());
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        mViewHolderCallbacks.unbindView(holder, holder.getAdapterPosition());
    }
}
