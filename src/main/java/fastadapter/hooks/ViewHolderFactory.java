/*
 * Two-step holder creation for a FastAdapter: createViewHolder builds the holder for a view type,
 * then prepareViewHolder readies it and returns the holder to use.
 */
package fastadapter.hooks;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

public interface ViewHolderFactory {

    RecyclerView.ViewHolder createViewHolder(FastAdapter fastAdapter, ViewGroup parent, int viewType);

    RecyclerView.ViewHolder prepareViewHolder(FastAdapter fastAdapter, RecyclerView.ViewHolder viewHolder);
}
