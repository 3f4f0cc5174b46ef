/*
 * Lets a hook name the single view, or the list of views, inside a view holder that it targets.
 */
package fastadapter.hooks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface EventTargetProvider
{
    View getEventView(RecyclerView.ViewHolder viewHolder);

    List getEventViews(RecyclerView.ViewHolder viewHolder);
}
