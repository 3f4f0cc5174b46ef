/*
 * Connects event hooks to views inside a RecyclerView view holder, so that click, long-click and
 * touch events reach the hook along with the adapter position, the adapter and the bound item.
 * attachHooks goes through the hook list and collects the single view and the view list that each
 * hook names for the holder. attachHook then installs the platform listener that matches the
 * hook's kind. The listeners read the item and the adapter from tags on the holder's itemView when
 * the event fires, not when the listener is installed, so a recycled holder reports whatever was
 * tagged most recently.
 */
package app.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.R;

import java.util.List;

import items.TypedItem;

import hooks.ClickEventHook;
import hooks.EventHook;
import hooks.LongClickEventHook;
import hooks.TouchEventHook;

/**
 * Bind an EventHook to the view passed.
 */
public abstract class ClickListenerBinder {
    /**
     * A null hook list does nothing. A hook may return both a single view and a list of views, and
     * each of those views gets its own listener.
     */
    public static void attachHooks(final RecyclerView.ViewHolder holder,
                                   List<EventHook> eventHooks) {
        if (eventHooks != null) {
            for (EventHook hook : eventHooks) {
                final View view = hook.getView(holder);
                if (view != null) {
                    // If the single view also appears in the list, it is attached twice. Because
                    // Android keeps only one listener of each kind per view, the second call
                    // simply replaces the first.
                    attachHook(hook, holder, view);
                }

                final List<View> targetViews = hook.getViews(holder);
                if (targetViews != null) {
                    for (View targetView : targetViews) {
                        attachHook(hook, holder, targetView);
                    }
                }
            }
        }
    }

    /**
     * Only the first matching branch runs, and a hook that is none of the three kinds installs
     * nothing. A later click hook on the same view replaces an earlier one, because
     * setOnClickListener keeps a single listener.
     */
    public static void attachHook(final EventHook hook,
                                  final RecyclerView.ViewHolder holder, final View view) {
        if (hook instanceof ClickEventHook) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tags are read on every event, so the hook receives the item bound at
                    // that moment, not the one bound when the listener was created.
                    Object tag = holder.itemView.getTag(R.id.fastadapter_item);
                    Object adapterTag = holder.itemView.getTag(R.id.fastadapter_item_adapter);
                    if (tag instanceof TypedItem && adapterTag instanceof FastAdapter) {
                        TypedItem internalItem = (TypedItem) tag;
                        FastAdapter fastAdapter = (FastAdapter) adapterTag;
                        // The position is resolved at event time because items can move after
                        // binding. NO_POSITION (for example, for a holder being removed or still
                        // waiting for layout) silently drops the event.
                        int position = fastAdapter.getHolderAdapterPosition(holder);
                        if (position != RecyclerView.NO_POSITION) {
                            ((ClickEventHook) hook).onClick(v, position, fastAdapter, internalItem);
                        }
                    }
                }
            });
        } else if (hook instanceof LongClickEventHook) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Object tag = holder.itemView.getTag(R.id.fastadapter_item);
                    Object adapterTag = holder.itemView.getTag(R.id.fastadapter_item_adapter);
                    if (tag instanceof TypedItem && adapterTag instanceof FastAdapter) {
                        TypedItem internalItem = (TypedItem) tag;
                        FastAdapter fastAdapter = (FastAdapter) adapterTag;
                        int position = fastAdapter.getHolderAdapterPosition(holder);
                        if (position != RecyclerView.NO_POSITION) {
                            // The hook's return value tells the framework whether the long press
                            // was consumed.
                            return ((LongClickEventHook) hook).onLongClick(v, position,
                                    fastAdapter, internalItem);
                        }
                    }
                    // Returning false reports the long press as unhandled, so the view falls back
                    // to its default handling.
                    return false;
                }
            });
        } else if (hook instanceof TouchEventHook) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Object tag = holder.itemView.getTag(R.id.fastadapter_item);
                    Object adapterTag = holder.itemView.getTag(R.id.fastadapter_item_adapter);
                    if (tag instanceof TypedItem && adapterTag instanceof FastAdapter) {
                        TypedItem internalItem = (TypedItem) tag;
                        FastAdapter fastAdapter = (FastAdapter) adapterTag;
                        int position = fastAdapter.getHolderAdapterPosition(holder);
                        if (position != RecyclerView.NO_POSITION) {
                            return ((TouchEventHook) hook).onTouch(v, event, position,
                                    fastAdapter, internalItem);
                        }
                    }
                    // If the tags are missing or the position is unknown, the touch is left
                    // unconsumed and the view's normal touch handling continues.
                    return false;
                }
            });
        }
    }
}
