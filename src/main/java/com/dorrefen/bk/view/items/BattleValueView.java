package com.dorrefen.bk.view.items;

import android.content.Context;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;
import com.dorrefen.bk.view.CaptionViewItem;

/**
 * Caption view used to display battle data.
 */
public class BattleValueView extends CaptionViewItem {

  /**
   * Construct the View.
   * @param context Context
   */
  public BattleValueView(Context context) {
    // Layout is inflated straight into the caption view, so it has no content until this runs.
    super(context);
    
    LayoutInflater.from(context).inflate(R.layout.battle_value_item, this);
  }

}
