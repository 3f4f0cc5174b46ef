/*
 * Adds a touch callback to EventHook that receives the MotionEvent plus position, adapter and
 * item; returning true consumes the touch.
 */
package hooks;

import android.view.MotionEvent;
import android.view.View;

import com.mikepenz.fastadapter.FastAdapter;

import items.TypedItem;

/**
 * Hears touches on the hooked views of a row; true consumes the touch.
 */
public interface TouchEventHook extends EventHook {
    boolean onTouch(View view, MotionEvent event, int position, FastAdapter adapter, TypedItem item);
}
