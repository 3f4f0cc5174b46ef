/*
 * Value-text item that inflates the text, value and arrow layout into itself. This gives
 * subclasses such as the member count row their label and value views.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

public class ClickableAllianceValueMenuItem extends ValueTextItem {
  
  public ClickableAllianceValueMenuItem(Context context) {
    this(context, null);
  }
  
  public ClickableAllianceValueMenuItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.view_text_value_arrow_item, this);
  }
}
