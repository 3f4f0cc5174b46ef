/*
 * Check box that can mirror whether its item id is in a shared set. The set and the id are pushed
 * in by setters, which redraw silently. Only a change made while silent is false, whether by the
 * user or by setSelected, writes to the set and calls the listener.
 */
package com.dorrefen.bk.ui.view.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.ui.section.SelectionCallback;

import java.util.Set;

/**
 * Check box of the game's cells. With a selection set it shows whether its item id is in the set
 * and adds or removes the id when the user toggles it; the selection listener hears each change.
 */
public class BkCheckBox extends CheckBox {

    private int itemId;
    /**
     * Raw set holding boxed item ids. It may stay null, in which case toggles reach only the
     * listener.
     */
    private Set selectionMap;
    private SelectionCallback selectionListener;
    /**
     * While true, the change listener returns at once; only setSelectedSilently raises it.
     */
    private boolean silent;

    public BkCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (silent) {
                    return;
                }
                if (selectionMap != null) {
                    if (isChecked) {
                        selectionMap.add(itemId);
                    } else {
                        selectionMap.remove(itemId);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(isChecked);
                }
            }
        });
    }

    /**
     * setItemId and setSelectionMap each redraw, so whichever is called last shows the right state
     * for the final id and set.
     */
    public void setItemId(int itemId) {
        this.itemId = itemId;
        showSelection();
    }

    public void setSelectionMap(Set selectionMap) {
        this.selectionMap = selectionMap;
        showSelection();
    }

    public void setSelectionListener(SelectionCallback listener) {
        this.selectionListener = listener;
    }

    private void showSelection() {
        if (selectionMap != null) {
            setSelectedSilently(selectionMap.contains(itemId));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps checked in step with selected. Unlike setSelectedSilently, this goes through the
        // change listener, so the set and the selection listener see the change.
        if (isChecked() != selected) {
            setChecked(selected);
        }
    }

    /** Shows the state without telling the selection set or the listener. */
    public void setSelectedSilently(boolean selected) {
        silent = true;
        // finally clears the flag even if setChecked throws, so later user toggles are not
        // swallowed.
        try {
            setChecked(selected);
        } finally {
            silent = false;
        }
    }
}
