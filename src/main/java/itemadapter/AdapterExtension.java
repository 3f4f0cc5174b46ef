/*
 * Declares the hooks an adapter extension receives: data-change notifications by position and
 * count, including onItemsSet from DataObserver, and click, long-click and touch events on one
 * row, each given the row's position and item and returning whether the event was consumed.
 */
package itemadapter;

import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.a_2;

import adapter.DataObserver;
import items.ListItem;

import java.util.List;

/**
 * Extension of a list adapter (selection, expansion, ...): it hears data changes and row events.
 */
public interface AdapterExtension extends DataObserver {
    void onDataSetChanged();

    void onItemsChanged(int position, int itemCount, Object payload);

    void onItemsRemoved(int position, int itemCount);

    void onItemsInserted(int position, int itemCount);

    @Override
    void onItemsSet(List items, boolean replace);

    /** True consumes the click. */
    boolean onClick(View view, int position, a_2 adapter, ListItem item);

    boolean onLongClick(View view, int position, a_2 adapter, ListItem item);

    boolean onTouch(View view, MotionEvent event, int position, a_2 adapter, ListItem item);
}
