package binding;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkSlider;

import app.support.LifecycleListener;
import app.listeners.SectionCommandHandler;
import app.ui.section.SectionCellView;
import app.ui.section.SeparatorCell;
import app.util.LongList;
import app.util.SortedIntSet;

import sectionlist.Itemized;
import sectionlist.SectionItem;

import java.util.List;

/**
 * Basic implementation of a section.
 */
public abstract class BaseSection implements LifecycleListener {

    public final static EventListener NO_LISTENER = null;
    protected final BkContext context;
    protected final BkActivity activity;
    /**
     * Backing list from the Itemized source, used as is; a leading spacer may be inserted into it,
     * so the source list must be mutable.
     */
    private final List sectionItems;
    /**
     * Distinct item types that have a timeline, in SortedIntSet order; null when no item has one.
     */
    private final int[] rowIds;
    /**
     * Largest timestamp among all timelines, or -1 when there are none.
     */
    private final long maxItemId;
    private final EventListener eventListener;
    private final SectionCommandHandler dataSource;
    private Runnable refreshTask;

    /**
     * Creates a section whose timed items are refreshed through the command handler.
     *
     * @param list          The Itemized list (list of {@linkplain SectionItem} items.
     * @param bkActivity    Current activity
     * @param eventListener Any listeners to register for view events, click, etc.
     * @param dataSource    Handler that is asked to refresh the timed rows.
     */
    public BaseSection(@NonNull Itemized list, @NonNull final BkActivity bkActivity, @Nullable final EventListener eventListener, @NonNull SectionCommandHandler dataSource) {
        this.activity = bkActivity;
        this.sectionItems = list.getItems();
        context = bkActivity.getBkContext();
        this.eventListener = eventListener;
        // Runs before the timeline scan, so an added spacer is part of the scanned list.
        ensureHeader(sectionItems);

        this.dataSource = dataSource;

        // Collect all the types and the maximum timestamp.
        SortedIntSet types = new SortedIntSet();
        // Starts at -1 so that, with no timeline values, maxItemId stays -1 and detach skips
        // listener removal.
        long lastTimestamp = -1;

        if (!sectionItems.isEmpty()) {
            for (SectionItem item : (List<SectionItem>) sectionItems) {
                if (item.hasTimeline()) {
                    types.add(item.getType());

                    LongList time = item.getTimeline();
                    for (int i = 0; i < time.size(); i++) {
                        long itemTime = time.get(i);
                        if (itemTime > lastTimestamp) {
                            lastTimestamp = itemTime;
                        }
                    }
                }
            }

        }
        // Save the maximum one to check if the counters should be on fire.
        maxItemId = lastTimestamp;

        // The refresh task exists only if at least one item has a timeline; otherwise rowIds and
        // refreshTask are both null and onStop does nothing.
        if (!types.isEmpty()) {
            // Save all the types which need an update if the view is shown.
            rowIds = new int[types.size()];
            for (int i = 0; i < types.size(); i++) {
                rowIds[i] = types.get(i);
            }

            // Create a refresh task which updates the counters.
            this.refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Passes the section and every timed type, so one call refreshes all counters
                    // at once.
                    dataSource.handleAction(BaseSection.this, rowIds);
                }
            };
        } else {
            refreshTask = null;
            rowIds = null;
        }

    }

    /**
     * Section without timed refresh: maxItemId is -1 and rowIds, dataSource and refreshTask are
     * null, so onStart, onStop and detach do nothing.
     */
    public BaseSection(@NonNull Itemized itemized, @NonNull BkActivity activity, @Nullable EventListener eventListener) {
        this.activity = activity;
        this.sectionItems = itemized.getItems();
        context = activity.getBkContext();
        this.eventListener = eventListener;
        ensureHeader(sectionItems);

        maxItemId = -1L;
        rowIds = null;
        dataSource = null;
        this.refreshTask = null;
    }

    /**
     * Makes sure the list starts with a separator: an empty list, or one whose first item is not a
     * SeparatorCell, gets a spacer at index 0. A null first item is left as is.
     */
    private static void ensureHeader(@Nullable List<SectionItem> sectionItems) {
        if (sectionItems != null)
            if (sectionItems.isEmpty() || (sectionItems.get(0) != null && !sectionItems.get(0).hasItemClass(SeparatorCell.class))) {
                sectionItems.add(0, SectionItem.SectionItems.spacer());
            }
    }

    @Override
    public void onStart() {
        // Starting runs the same refresh as stopping, so counters are updated both when the
        // section is shown and when it is left.
        onStop();
    }

    @Override
    public void onStop() {
        // Read once into a local, so detach clearing the field cannot null it between the check
        // and the run.
        final Runnable task = refreshTask;
        if (rowIds != null && dataSource != null && task != null) {
            // Post the refresh task to the UI Thread.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                // Not on the UI thread.
                activity.runOnUiThread(task);
            } else {
                // Already on the main thread, so the task runs at once instead of being queued.
                task.run();
            }
        }
    }

    /**
     * Inflates the view.
     *
     * @param viewType    Current view type.
     * @param sectionItem The Section Item from the list.
     * @param parent      The parent view group.
     * @return Inflated {@linkplain View} which should be cached and bound with
     * {@linkplain BaseSection#bindView(View, SectionItem)}
     */
    public final View inflateItem(int viewType, SectionItem sectionItem, ViewGroup parent) {
        return sectionItem.createView(viewType, activity, parent);
    }

    /**
     * Creates the view for the given item.
     *
     * @param sectionItem The current {@linkplain SectionItem} used to generate the view.
     * @return The new view.
     */
    public final View createViewItem(SectionItem sectionItem) {
        // Only SectionCellView and BkSlider items are built here; any other item class throws.
        if (sectionItem.hasItemClass(SectionCellView.class)) {
            return new SectionCellView(activity);
        }
        if (sectionItem.hasItemClass(BkSlider.class)) {
            return new BkSlider(activity);
        }

        throw new DumbDeveloperException("Error at createViewItem, Unrecognized SectionItem type: " + sectionItem.getItemClass() + " did you forget to add it? Usually our 'system' is smart and will figure things out but it did not this time.");

    }

    /**
     * Bind the view with the new data.
     *
     * @param cachedView  Current cached view. Cast with proper class (Check if this add any overhead, avoid when possible)
     * @param sectionItem Current {@linkplain SectionItem} from current list.
     */
    public abstract void bindView(View cachedView, SectionItem sectionItem);

    public int getCount() {
        return sectionItems.size();
    }

    public void detach(@NonNull BkSession bkSession) {
        // remove listeners only if we need to.
        if (getMaxItemId() >= 0 && refreshTask != null) {
            this.refreshTask = null;
            bkSession.removeTimerListener(this);
        }
    }

    // Getters
    public long getMaxItemId() {
        return maxItemId;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    public List getSectionItems() {
        return sectionItems;
    }

    /**
     * Receives the events of a section's cells. Implementations override one of the methods
     * below; each default passes the event on to the next one (in a ring), so every entry point
     * reaches the one that is overridden.
     */
    public interface EventListener {
        default boolean handleEvent(SectionEvent event) {
            return onSectionEvent(event);
        }

        default boolean onSectionEvent(SectionEvent event) {
            return onEvent(event);
        }

        default boolean onEvent(SectionEvent event) {
            return onSelect(event);
        }

        default boolean onSelect(SectionEvent event) {
            return onItemSelected(event);
        }

        default boolean onItemSelected(SectionEvent event) {
            return handleSectionEvent(event);
        }

        default boolean handleSectionEvent(SectionEvent event) {
            return handleEvent(event);
        }
    }


}
