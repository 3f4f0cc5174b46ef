/*
 * Two-line text item whose content comes from inflating the building main header layout into
 * itself; it adds nothing beyond its constructors.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class BuildingHeaderView extends DoubleLineTextItem {
  public BuildingHeaderView(Context context) {
    this(context, null);
  }
  
  public BuildingHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.view_building_main_header, this);
  }
  
}
