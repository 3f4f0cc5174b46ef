/*
 * Countdown row for a building upgrade. The bottom label shows the level and remaining time, and
 * the action icon follows the state, switching from speed-up to finish once less than half of the
 * upgrade's duration remains.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BuildingUpgrade;
import com.dorrefen.bk.util.DrawableStates;
import com.dorrefen.bk.view.ActionView;

public class BuildingUpgradeView extends StateTimerItem {

  private int level;
  private BuildingUpgrade upgrade;
  
  public BuildingUpgradeView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.view_building_upgrade, this);
  }
  
  public BuildingUpgradeView(Context context) {
    this(context, null);
  }
  
  @Override
  protected void refreshState() {
    if (this.currentState == DrawableStates.STATE_NORMAL.getValue() ) {
      action = (ActionView)findViewById(R.id.action);
      this.action.setImageResource(R.drawable.build_speedup);
    }
    else {
      action = (ActionView)findViewById(R.id.action);
      this.action.setImageResource(R.drawable.build_finish);
    }
  }

  
  /**
   * Must run before the timer ticks, since onTimerTick reads both level and upgrade.
   */
  public void setUpgrade(BuildingUpgrade upgrade, int level) {
    this.upgrade = upgrade;
    this.level = level;
  }
  
  public void onTimerTick(long millisUntilFinished,String unformattedTime) {
    this.bottomlabel.setText(this.context.getString(this.unformattedStringId, this.level, unformattedTime));
    // Whole remaining seconds are compared with half the duration. With 600 s, 299999 ms gives 299
    // < 300, so the state turns to speeded-up, and the state check stops repeats.
    if ( (this.getState() == DrawableStates.STATE_NORMAL.getValue()) &&  ((millisUntilFinished/1000) < (this.upgrade.durationInSeconds/2)))
        this.setState(DrawableStates.STATE_SPEEDEDUP);
  }
  
  public void onTimerFinished(String unformattedTime) {
    this.bottomlabel.setText(R.string.finish);
  }

}
