// Stand-in for FastAdapter's adapter as seen by its selection extension, under the shortened name the caller uses.
package com.mikepenz.fastadapter;

import androidx.recyclerview.widget.RecyclerView;

import items.ListItem;

public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Number of items. */
    public int c() {
        return getItemCount();
    }

    /** The item at a position, or null. */
    public abstract ListItem M(int position);

    /** Every row changed. */
    public void h() {
        notifyDataSetChanged();
    }

    /** One row changed. */
    public void i(int position) {
        notifyItemChanged(position);
    }

    /** The selection changed; nobody listens here. */
    public void N() {
    }
}
