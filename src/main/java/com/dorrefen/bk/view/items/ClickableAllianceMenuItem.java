/*
 * Value-text item that inflates the text-with-arrow layout into itself. It adds no behavior, and
 * the one-argument constructor passes null attributes.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class ClickableAllianceMenuItem extends ValueTextItem {
	
	
  public ClickableAllianceMenuItem(Context context) {
    this(context, null);
  }
  
  public ClickableAllianceMenuItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.view_text_arrow, this);
  }

}
