/*
 * Plain ImageView subclass that adds no behavior; the one-argument constructor passes null
 * attributes to the two-argument one.
 */
package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArtifactSlotView extends ImageView {   
    
  public ArtifactSlotView(Context context) {
    this(context, null);
  }
  
  public ArtifactSlotView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

}
