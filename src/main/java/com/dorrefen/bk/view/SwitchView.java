/*
 * Horizontal radio group that lays its children out at equal widths and routes every tap through
 * select. select sets the selected state on all children, checks the matching radio button and
 * calls the switch listener. checkById only checks.
 */
package com.dorrefen.bk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * A row of buttons of which one is selected, like tabs: the buttons share the width equally; a
 * tap (or select) checks one and tells the switch listener.
 */
public class SwitchView extends RadioGroup {

    /** Hears which button was selected. */
    public interface OnSwitchListener {
        void onSwitch(View button);
    }

    private OnSwitchListener switchListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        // Whatever layout params the caller passed are dropped; zero width with weight 1 shares
        // the row equally. The other addView overloads reach this one, so every child gets these
        // params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        super.addView(child, index, lp);
        // Replaces any click listener the child already had. A listener set on the child
        // afterwards would bypass select.
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v.getId());
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    /** Checks the button with this id (radio buttons through the group). */
    public void checkById(int id) {
        check(id);
    }

    /** Selects the child with this id, deselects the others and tells the switch listener. */
    public void select(int id) {
        View selected = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean match = child.getId() == id;
            child.setSelected(match);
            if (match) {
                selected = child;
            }
        }
        // An unknown id has already deselected every child by this point, and nothing is checked
        // or reported.
        if (selected == null) {
            return;
        }
        check(id);
        // Called even when the same button is selected again.
        if (switchListener != null) {
            switchListener.onSwitch(selected);
        }
    }
}
