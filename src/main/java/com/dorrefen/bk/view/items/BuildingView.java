/*
 * Two-line row with an action button, built from the building layout; its action view is looked up
 * once and given the build icon.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.ActionView;

public class BuildingView extends DoubleLineTextWithActionItem {
  public BuildingView(Context context) {
    super(context);
    
    LayoutInflater.from(context).inflate(R.layout.view_building, this);
    
    this.action = (ActionView) findViewById(R.id.action);
    this.action.setImageResource(R.drawable.build);
  }
}
