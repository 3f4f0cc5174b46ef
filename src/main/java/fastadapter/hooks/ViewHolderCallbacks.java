/*
 * Lifecycle callbacks for a RecyclerView holder at a given adapter position. They cover binding
 * with payloads, unbinding, recycle failure, and attaching to and detaching from the window.
 */
package fastadapter.hooks;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ViewHolderCallbacks
{
    void bindView(RecyclerView.ViewHolder holder, int position, List payloads);

    /**
     * In ViewHolderCallbackDispatcher the result comes from the bound item, and is false when
     * there is none.
     */
    boolean onFailedToRecycleView(RecyclerView.ViewHolder holder, int position);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder, int position);

    void unbindView(RecyclerView.ViewHolder holder, int position);
}
