/*
 * Base for FastAdapter touch hooks. The handler gets the MotionEvent and returns a boolean, and
 * both event-target lookups return null unless a subclass overrides them.
 */
package fastadapter.hooks;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import items.ListItem;

public abstract class AbstractTouchEventHook implements EventTargetProvider
{
    public abstract boolean onTouch(View view, MotionEvent event, int position, FastAdapter fastAdapter, ListItem item);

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
