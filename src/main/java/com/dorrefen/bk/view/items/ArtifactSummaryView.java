package com.dorrefen.bk.view.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.game.artifact.ArtifactSummary;

/**
 * View which contains Text in the Center, and beneath 0 - X 
 * icons which will be generated from an ArtifactSummary.
 */
public class ArtifactSummaryView extends SimpleItem {

  /**
   * Holds one child per effect; it is added after the inflated layout, so the icons sit beneath
   * the text.
   */
  private final LinearLayout effectsLayout;
  
  /**
   * Construct the Item.
   * @param context Context
   */
  public ArtifactSummaryView(Context context) {
    this(context, null);
  }

  /**
   * Construct the Item based on attribute Set.
   * @param context Context
   * @param attrs AttributSet
   */
  public ArtifactSummaryView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.view_icon_text_bottomtext_text, this);
    setGravity(Gravity.CENTER);
    
    effectsLayout = new LinearLayout(this.getContext());
    effectsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT));
    effectsLayout.setGravity(Gravity.CENTER);

    addView(effectsLayout);
  }
  
  /**
   * Call before adding effects again, otherwise icons pile up from earlier summaries.
   */
  public void clearEffects() {
    effectsLayout.removeAllViews();
  }
  
  /**
   * Appends one icon with its percent text; order of calls is order on screen.
   */
  public void addMagicEffect(ArtifactSummary aSummary, String percent) {
    effectsLayout.addView(generateSummaryItem(aSummary, percent));
  }
  
  
  
  /**
   * Generiert ein Layout mit einem Text, der den Prozentwert und darueber das Icon des Effekts zeigt.
   * @param summary - Artefakteffekt, dessen Icon angezeigt wird
   * @param percent - anzuzeigender Prozentwert
   * @return LinearLayout 
   */
  public LinearLayout generateSummaryItem(ArtifactSummary summary, String percent) {
    
    
    // Each effect gets a wrapper with equal horizontal margins on both sides so neighbouring icons
    // do not touch.
    LinearLayout itemLayout = new LinearLayout(this.getContext());
    
    TextView txt = new TextView(this.getContext());
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                     LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal), 0,
                      getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal), 0);
    
    itemLayout.setLayoutParams(params);
    
    txt.setGravity(Gravity.CENTER_HORIZONTAL);
    txt.setText(percent);
    // The icon goes in the top compound slot, placing it above the percent text.
    txt.setCompoundDrawablesWithIntrinsicBounds(0, summary.icon, 0, 0);
    
    itemLayout.addView(txt);
    
    return itemLayout;
  }
  
  
}
