/*
 * Routes RecyclerView holder lifecycle callbacks to the ListItem bound to each holder, using two
 * tags on the item view as shared state. bindView reads the adapter from the
 * fastadapter_item_adapter tag, fetches the item at the position through its M method, binds it
 * and stores it under the fastadapter_item tag. The other callbacks read the item back from that
 * tag, so they find an item only after bindView has run. unbindView clears both tags.
 */
package fastadapter.hooks;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.R;

import io.sentry.android.core.i3_2;

import java.util.List;

import items.ListItem;

public class ViewHolderCallbackDispatcher implements ViewHolderCallbacks
{
    @Override 
    public void bindView(RecyclerView.ViewHolder holder, int position, List payloads)
    {
        Object adapterRef = holder.itemView.getTag(R.id.fastadapter_item_adapter);
        // If the tag does not hold a FastAdapter, or no item exists at the position, the holder is
        // left unbound and untagged.
        if (adapterRef instanceof FastAdapter) {
            ListItem item = ((FastAdapter)adapterRef).M(position);
            if (item != null) {
                item.bindView(holder, payloads);
                holder.itemView.setTag(R.id.fastadapter_item, item);
            }
        }
    }

    @Override 
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder, int position)
    {
        // Stays false when no item is tagged on the view.
        boolean result = false;
        ListItem listItem = (ListItem)holder.itemView.getTag(R.id.fastadapter_item);
        if (listItem != null) {
            result = listItem.failedToRecycle(holder);
        }
        return result;
    }

    @Override 
    public void unbindView(RecyclerView.ViewHolder holder, int position)
    {
        // Without an item tag nothing is unbound; an error naming the missing tag is logged
        // instead.
        ListItem item = (ListItem)holder.itemView.getTag(R.id.fastadapter_item);
        if (item != null)
        {
            item.unbindView(holder);
            // Once both tags are cleared, a later bindView can bind only after the adapter tag has
            // been set again.
            holder.itemView.setTag(R.id.fastadapter_item, null);
            holder.itemView.setTag(R.id.fastadapter_item_adapter, null);
            return;
        }
        i3_2.e("FastAdapter", "The bindView method of this item should set the `Tag` on its itemView (https://github.com/mikepenz/FastAdapter/blob/develop/library-core/src/main/java/com/mikepenz/fastadapter/items/AbstractItem.java#L189)");
    }

    @Override 
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position)
    {
        ListItem listItem = (ListItem)holder.itemView.getTag(R.id.fastadapter_item);
        if (listItem != null)
        {
            listItem.attachToWindow(holder);
        }
    }

    @Override 
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder, int position)
    {
        ListItem listItem = (ListItem)holder.itemView.getTag(R.id.fastadapter_item);
        if (listItem != null)
        {
            // An AbstractMethodError from the item's detachFromWindow is logged rather than
            // thrown.
            try {
                listItem.detachFromWindow(holder);
            }
            catch (AbstractMethodError e) {
                i3_2.e("FastAdapter", e.toString());
            }
        }
    }
}
