package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.items.SimpleIconItem;

/**
 * This item displays an icon and a label. It can be extended by the addCaptionView method to add an
 * area with one or more symbols and text.
 */
public class CaptionViewItem extends SimpleIconItem {

    public CaptionViewItem(Context context) {
        this(context, null);
    }

    public CaptionViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends a new caption each call; calling twice with the same resourceId gives two views with
     * the same id.
     */
    public void addCaptionView(int resourceId, String amount) {
        LinearLayout costs = (LinearLayout) findViewById(R.id.caption_images);
        CaptionImageView calories = new CaptionImageView(getContext());
        calories.setLabel(amount);
        calories.setIcon(resourceId);
        // The icon resource id doubles as the view id, so updateCaptionView can find this caption
        // again by its icon.
        calories.setId(resourceId);
        costs.addView(calories);
    }

    /**
     * Updates the caption whose id equals resourceId, or creates it if none exists, so repeated
     * calls never duplicate a caption.
     */
    public void updateCaptionView(int resourceId, String amount) {
        LinearLayout costs = (LinearLayout) findViewById(R.id.caption_images);
        CaptionImageView calories = (CaptionImageView) costs.findViewById(resourceId);
        if (calories == null) {
            calories = new CaptionImageView(getContext());
            calories.setId(resourceId);
            costs.addView(calories);
        }
        calories.setLabel(amount);
        calories.setIcon(resourceId);
    }
}
