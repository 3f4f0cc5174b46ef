/*
 * A vertical LinearLayout that keeps a header as its first child and a footer as its last, both
 * hidden until given text, and shows callers only the items between them. getChildCount and
 * getChildAt skip those two, so addView inserts before the footer. Every add or remove reruns
 * updateBackgrounds to give the items top, middle, bottom or single backgrounds. Removing a
 * StateTimerItem stops its timer.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.items.StateTimerItem;

/**
 * Contains a list ({@link android.view.ViewGroup}) of items.
 * Can have an optional header and footer. Items can be statically filled or also added dynamically
 * using {@link #addView(android.view.View)}
 */
public class ItemListView extends LinearLayout {

    /**
     * Always present in the real child list but never counted by the overridden getChildCount or
     * getChildAt.
     */
    private final TextView header;
    private final TextView footer;

    public ItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        int marginVertical = context.getResources().getDimensionPixelSize(R.dimen.item_list_margin_vertical);
        int marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.header_margin_left);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        header = new TextView(context);
        header.setTextAppearance(context, R.style.headline);
        header.setLayoutParams(params);
        header.setVisibility(View.GONE);
        footer = new TextView(context);
        footer.setTextAppearance(context, R.style.footer);
        footer.setVisibility(View.GONE);
        // Added through super, so they bypass the inserting addView overloads: the header lands at
        // raw index 0 and the footer at raw index 1.
        super.addView(header);
        super.addView(footer);
    }

    /**
     * Built in code, the list itself also gets width-filling params with item-list margins, which
     * XML inflation would supply from attributes instead.
     */
    public ItemListView(Context context) {
        this(context, null);
        
        int marginVertical = context.getResources().getDimensionPixelSize(R.dimen.item_list_margin_vertical);
        int marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        super.setLayoutParams(params);
    }

    public void addView(View child) {
        // The raw index of the footer is super.getChildCount() - 1, so the child goes just before
        // it. Example: header, A, footer (raw count 3) inserts B at 2, giving header, A, B,
        // footer.
        super.addView(child, super.getChildCount()-1);
        updateBackgrounds();
    }

    public void removeView(View v) {
    	super.removeView(v);
    	// The timer is stopped after the view has left the list.
    	if (v instanceof StateTimerItem) {
    		((StateTimerItem)v).stopTimer();
    	}
    	updateBackgrounds();
    }
    
    public void addView(View child, ViewGroup.LayoutParams params) {
    	super.addView(child, super.getChildCount()-1, params);
    	updateBackgrounds();
    }
    
    public void removeAllViews() {

    	// Timers are stopped first because the items can no longer be reached once the super call
    	// removes them.
    	stopAllTimers();
    	
    	super.removeAllViews();
    	// super.removeAllViews also drops the header and footer, so both are added back, keeping
    	// their text and visibility.
    	super.addView(header);
        super.addView(footer);
        updateBackgrounds();
    }
    
    private void stopAllTimers() {
		// Uses the overridden accessors, so only the items are checked.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof StateTimerItem) {
				((StateTimerItem)getChildAt(i)).stopTimer();
			}
		}
	}
    
    /**
     * Update the backgrounds of the item views as an indication of which elements they
     * belong together.
     *
     * @see {@link R.drawable#ui_item_background_bot}
     * @see {@link R.drawable#ui_item_background_mid}
     * @see {@link R.drawable#ui_item_background_top}
     * @see {@link R.drawable#ui_item_background_single}
     */
    public void updateBackgrounds() {
        // One item gets the single background; with no items the loop below does nothing.
        if (getChildCount() == 1) {
            getChildAt(0).setBackgroundResource(R.drawable.ui_item_background_single);
        } else {
            for (int index = 0; index < getChildCount(); index++) {
                if (index == 0) {
                    getChildAt(index).setBackgroundResource(R.drawable.ui_item_background_top);
                } else if (index == getChildCount() - 1) {
                    getChildAt(index).setBackgroundResource(R.drawable.ui_item_background_bot);
                } else {
                    getChildAt(index).setBackgroundResource(R.drawable.ui_item_background_mid);
                }
            }
        }
    }

    public int getChildCount() {
        // Example: header, two items and footer give a raw count of 4 and a result of 2.
        return super.getChildCount() - 2; // header and footer
    }

    public View getChildAt(int index) {
        // Index 0 is the first item, at raw index 1 behind the header.
        return super.getChildAt(index + 1); // header
    }
    
    /**
     * Raw accessors that include the header and footer, unlike getChildAt and getChildCount.
     */
    protected View getVirtualChildAt(int index) {
        return super.getChildAt(index); // includes header and footer
    }
    
    protected int getVirtualChildCount() {
        return super.getChildCount(); // includes header and footer
    }

    public void setHeader(String string) {
        header.setText(string);
        header.setVisibility(View.VISIBLE);
    }

    public void removeHeader(){
        // Only hides the header; its text stays and a later setHeader shows it again.
        header.setVisibility(View.GONE);
    }

    public void setFooter(String string) {
        footer.setText(string);
        footer.setVisibility(View.VISIBLE);
    }

}
