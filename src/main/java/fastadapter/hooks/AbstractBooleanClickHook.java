/*
 * Base for FastAdapter click hooks whose handler returns a boolean result. Both event-target
 * lookups return null unless a subclass overrides them.
 */
package fastadapter.hooks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import items.ListItem;

public abstract class AbstractBooleanClickHook implements EventTargetProvider
{
    /**
     * Receives the clicked view, its adapter position, the adapter and the item, and returns
     * whether the click was consumed.
     */
    public abstract boolean onClickConsumed(View view, int position, FastAdapter fastAdapter, ListItem item);

    @Override
    public View getEventView(RecyclerView.ViewHolder viewHolder)
    {
        return null;
    }

    @Override
    public List getEventViews(RecyclerView.ViewHolder viewHolder)
    {
        return null;
    }
}
