package com.dorrefen.bk.view.items;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;

import com.dorrefen.bk.R;

/**
 * View die eine Zeile darstellt, links befindet sich ein Text, rechts ein Wert
 * mit dem Corps Icon.
 */
public final class CorpsView extends ValueTextItem {

  /**
   * Construktor.
   * @param context Context 
   */
  public CorpsView(final Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.view_icon_text_value_icon_item, this);
  }
  
  /**
   * Setzen des Corps Icons.
   * @param iconResId resId
   */
  public void setCorpsIcon (final int iconResId) {
    // Padding between value text and the icon, which goes at the right end and is centred
    // vertically with the text.
    final int dimen1 = this.getResources().getDimensionPixelSize(R.dimen.compound_image_padding);
    this.value.setCompoundDrawablePadding(dimen1);
    this.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
    this.value.setGravity(Gravity.CENTER_VERTICAL);
  }

}
