package com.dorrefen.bk.controller.listcontrollers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.view.items.StateTimerItem;

/**
 * Base for controllers that show their rows in one vertical LinearLayout, with a header and footer
 * that are hidden until set.
 */
public abstract class ItemListController extends Controller {

    protected LinearLayout list;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_item_list, container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        list = (LinearLayout) view.findViewById(R.id.list);

        final int top = this.getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_vertical);
        // The side margin is the header margin plus the list's horizontal margin, so the header
        // lines up with the item content.
        final int side = this.getContext().getResources().getDimensionPixelSize(R.dimen.header_margin_left) + this.getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(side, top, side, top);
        TextView header = (TextView) view.findViewById(R.id.header);
        header.setLayoutParams(headerParams);
        return view;
	}
    
    /**
     * Adds a view to the end of the list.
     * 
     * @param view
     */
    public void addView(View view) {
        this.addItem(view, list.getChildCount());
    }
    
    /**
     * Adds a view at a custom position in the list.
     * 
     * @param view
     * @param position
     */
    public void addItem(View view, int position) {
        // A view that is already in the list is ignored, so adding it twice never moves it or
        // duplicates it.
        int index = list.indexOfChild(view);

        if (index < 0) {
            list.addView(view, position);
            updateBackgrounds();
        }
    }
    
    /**
     * Removes a view.
     * 
     * @param view
     */
    public void removeItem(View view) {
        list.removeView(view);
        if (view instanceof StateTimerItem) {
            ((StateTimerItem) view).stopTimer();
        }
        updateBackgrounds();
    }
    
    /**
     * Updates the backgrounds of the item fragments for better visibility.
     */
    public void updateBackgrounds() {
        // Backgrounds depend on position. A lone row is single, the first is top, the last is
        // bottom, and the rest are middle. The rule must be applied again after every add or
        // remove.
        if (list.getChildCount() == 1) {
            list.getChildAt(0).setBackgroundResource(R.drawable.ui_item_background_single);
        } else {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (i == 0) {
                    list.getChildAt(i).setBackgroundResource(R.drawable.ui_item_background_top);
                } else if (i == list.getChildCount() - 1) {
                    list.getChildAt(i).setBackgroundResource(R.drawable.ui_item_background_bot);
                } else {
                    list.getChildAt(i).setBackgroundResource(R.drawable.ui_item_background_mid);
                }
            }
        }
    }
    
    /**
     * Removes the view before an item passed in if possible.
     * 
     * @param view
     *            the view which is used for the with index argument
     */
    public void removePreviousView(View view) {
        int index = list.indexOfChild(view);
        // Only removes when there is a previous row. The first row, or a view not in the list,
        // leaves the list unchanged.
        if (index > 0) {
            View previousView = list.getChildAt(index - 1);
            this.removeItem(previousView);
        }
    }
    
    public void removeAllViews() {
        // Timers are stopped before the views are detached, because after removal the children can
        // no longer be reached to stop them.
        stopAllTimers();
        list.removeAllViews();
    }
    
    public void setHeader(String text) {
        TextView header = (TextView) findViewById(R.id.header);
        header.setText(text);
        header.setVisibility(View.VISIBLE);
    }
    
    /**
     * @param resID header text resource id, to display at the top of this {@link Controller}
     */
    public void setHeader(int resID) {
        String text = getString(resID);
        setHeader(text);
    }
    
    /**
     * @param resID header text format resource id, to display at the top of this {@link Controller}
     * @param args the parameter/s to be inserted into the formatted header text
     */
    public void setHeader(int resID, Object... args) {
        String text = getString(resID, args);
        setHeader(text);
    }
    
    /**
     * @param text footer text to display at the bottom of this {@link Controller}
     */
    public void setFooter(String text) {
        TextView footer = (TextView) findViewById(R.id.footer);
        footer.setText(text);
        footer.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    private void stopAllTimers() {
        for (int index = 0; index < list.getChildCount(); ++index) {
            if (list.getChildAt(index) instanceof StateTimerItem) {
                ((StateTimerItem) list.getChildAt(index)).stopTimer();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing on destroy stops any StateTimerItem timers that would otherwise keep running.
        this.removeAllViews();
    }
}
