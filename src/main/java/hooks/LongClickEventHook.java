/*
 * Adds a long-click callback to EventHook with the same arguments as a click; returning true
 * consumes the long click.
 */
package hooks;

import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;

import items.TypedItem;

/**
 * Hears long clicks on the hooked views of a row; true consumes the long click.
 */
public interface LongClickEventHook extends EventHook {
    boolean onLongClick(View view, int position, FastAdapter adapter, TypedItem item);
}
