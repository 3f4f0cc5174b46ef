/*
 * Default ViewHolderFactory. createViewHolder builds a holder from the object fastAdapter.P
 * returns for the view type. prepareViewHolder then passes that holder and fastAdapter.J() to
 * ClickListenerBinder.attachHooks and returns the same holder.
 */
package fastadapter.hooks;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import app.adapter.ClickListenerBinder;

public class DefaultViewHolderFactory implements ViewHolderFactory {

    @Override
    public RecyclerView.ViewHolder createViewHolder(FastAdapter fastAdapter, ViewGroup parent, int viewType) {
        return fastAdapter.P(viewType).getViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder prepareViewHolder(FastAdapter fastAdapter, RecyclerView.ViewHolder viewHolder) {
        ClickListenerBinder.attachHooks(viewHolder, fastAdapter.J());

        return viewHolder;
    }
}
