/*
 * Fills a troop-count cell made of an upper-left icon and two flow rows, one for unit captions and
 * one for resource captions, each filled with views built by CaptionEntry. refresh hides and
 * empties all three parts and re-enables them, after which the setters add views and show each
 * part.
 */
package app.ui.section;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ui.view.basic.BkImageView;

import app.habitat2.CaptionEntry;
import app.section.cell.InteractiveCell;

import java.util.List;

public class TroopCounterView extends InteractiveCell {

    private final FlowLayout resourcesContainer;
    private final FlowLayout unitsContainer;
    private final BkImageView troopIcon;

    /**
     * Child views are looked up in containerView rather than in this view, and the cell itself is
     * kept out of focus.
     */
    public TroopCounterView(BkActivity context, View containerView) {
        super(context, containerView);

        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        // Get the references to all controls here.
        this.troopIcon = (BkImageView) containerView.findViewById(R.id.troop_counter_icon);
        this.unitsContainer = (FlowLayout) containerView.findViewById(R.id.troop_counter_units);
        this.resourcesContainer = (FlowLayout) containerView.findViewById(R.id.troop_counter_resources);
    }

    /**
     * Clear views before continuing.
     */
    @Override
    protected void refresh() {
        this.troopIcon.setVisibility(View.GONE);
        this.unitsContainer.setVisibility(View.GONE);
        this.unitsContainer.removeAllViews();
        this.resourcesContainer.setVisibility(View.GONE);
        this.resourcesContainer.removeAllViews();
        this.setEnabled(true);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Only the icon and the two row containers are set here, along with the cell.
        super.setEnabled(isEnabled);
        this.troopIcon.setEnabled(isEnabled);
        this.unitsContainer.setEnabled(isEnabled);
        this.resourcesContainer.setEnabled(isEnabled);
    }

    /**
     * Appends to any entries already present, since only refresh empties the row. An empty list
     * still shows the row, and a null list throws in the loop.
     */
    public void setResourcesCaptionContainerList(List<CaptionEntry> resourceCaptionList) {
        for (CaptionEntry captionEntry : resourceCaptionList) {
            resourcesContainer.addView(captionEntry.createView(getContext()));
        }
        this.resourcesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the resources setter, for the units row.
     */
    public void setUnitsCaptionContainerList(List<CaptionEntry> unitCaptionList) {
        for (CaptionEntry captionEntry : unitCaptionList) {
            unitsContainer.addView(captionEntry.createView(getContext()));
        }
        this.unitsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the icon for any id, including 0.
     */
    public void setUpperLeftIcon(int resourceId) {
        this.troopIcon.setImageResource(resourceId);
        this.troopIcon.setVisibility(View.VISIBLE);
    }
}
