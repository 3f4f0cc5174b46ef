/*
 * Double-line row that inflates the building header layout, so the label, bottom-text and icon
 * lookups in DoubleLineTextItem resolve against it.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class EnablesItem extends DoubleLineTextItem {

    public EnablesItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.view_building_main_header, this);
    }
    
    public EnablesItem(Context context) {
        this(context, null);
    }
}
