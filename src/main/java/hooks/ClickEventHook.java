/*
 * Adds a click callback to EventHook that receives the clicked view, adapter position, FastAdapter
 * and TypedItem.
 */
package hooks;

import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;

import items.TypedItem;

/**
 * Hears clicks on the hooked views of a row.
 */
public interface ClickEventHook extends EventHook {
    void onClick(View view, int position, FastAdapter adapter, TypedItem item);
}
