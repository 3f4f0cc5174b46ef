package com.dorrefen.bk.view.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.bk.R;

public class BkRecruitmentSliderItem extends RelativeLayout {

  /**
   * Slider
   */
  private SeekBar seekbar;
  
  /**
   * Buttons
   */
  private Button rightButton;
  private Button leftButton;
  
  /**
   * TextFields
   */
  private TextView label;
  private TextView leftValue;
  private TextView rightValue;
  private TextActionItem recruitAction;
  
  /**
   * chart slider thumb
   */
  private Drawable thumb;

  /**
   * Amount already present; subtracted from the slider range but added back to the right-hand
   * label.
   */
  private Integer amountOffset;
  private Integer currentAmount;
  private Integer maximumValue;
  private Integer minimumValue;
  
  public BkRecruitmentSliderItem(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.bk_recruitment_slider, this);
    
    final LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    
    params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_seekbar_toptext);
    setLayoutParams(params);
    setGravity(Gravity.CENTER_HORIZONTAL);
    initialize();
  }

  public BkRecruitmentSliderItem(final Context context) {
    this(context, null);
  }

  /**
   * get the Views and initialise them
   */
  private void initialize() {
    // The offset must be 0 before setMaximumValue runs below, or the subtraction would hit a null
    // Integer.
    this.amountOffset = 0;
    this.currentAmount = 0;
    this.seekbar = (SeekBar) findViewById(R.id.seekbar);
    this.rightButton = (Button) findViewById(R.id.right_button);
    this.leftButton = (Button) findViewById(R.id.left_button);
    this.label = (TextView) findViewById(R.id.label);
    this.leftValue = (TextView) findViewById(R.id.left_value);
    this.rightValue = (TextView) findViewById(R.id.right_value);
    this.recruitAction = (TextActionItem) findViewById(R.id.recruit_action);
    this.thumb = seekbar.getProgressDrawable();
    initializeRecruitAction();
    
    this.seekbar.setProgress(0);
    this.seekbar.setVisibility(VISIBLE);
    // Default range 1 to 100; the minimum is only shown as the left label and does not limit the
    // seekbar, which still starts at 0.
    setMinimumValue(1);
    setMaximumValue(100);
    this.rightButton.setOnClickListener(rightButtonClickHandler);
    this.leftButton.setOnClickListener(leftButtonClickHandler);
    this.rightButton.setText("+");
    this.leftButton.setText("-");
  }
   
  public void initializeRecruitAction() {
    this.recruitAction.removeText();
    this.recruitAction.setActionIcon(R.drawable.recruit);
    this.recruitAction.enableAction();
  }
  
  public void setSliderId(int id) {
    seekbar.setId(id);
  }
  
  /**
   * set the values to default ones
   */
  public void resetSlider(){
    this.seekbar.setProgress(0);
  }
  
  public void setProgress(final int progress) {
    seekbar.setProgress(progress);
  }
  
  /**
   * sets an offset for the Slider. It is subtracted from the maximum value
   * and added back to the displayed right value.
   * @param offset
   */
  public void setAmountOffset(Integer offset) {
    this.amountOffset = offset;
  }
  
  /**
   * gets the minimum value of the slider.
   * @return int Minimum
   */
  public Integer getMinimumValue() {
    return this.minimumValue;
  }  
  /**
   * sets the minimum value of the slider and shows it as left value.
   * @param minimumValue Minimum value
   */
  private void setMinimumValue(Integer minimumValue) {
    this.minimumValue = minimumValue;
    setLeftValue(minimumValue);
  }
  
  
  /**
   * gets the maximum value of the slider.
   * @return Maximum Int maximum value of the slider
   */
  public Integer getMaximumValue() {
    return this.maximumValue;
  }
  
  /**
   * sets the maximum value of the slider
   * @param maximumValue Maximum value of the Slider
   */
  public void setMaximumValue(Integer maximumValue) {
    // With maximum 100 and offset 20 the seekbar max and stored maximum become 80, while the right
    // label shows 100 again. Set the offset before calling this.
    setRightValue(maximumValue - this.amountOffset);
    this.maximumValue = maximumValue - this.amountOffset; 
    setSeekbarMax(maximumValue - this.amountOffset); 
  }

  /**
   * Max Value Hilfsfunktion
   * @param max Max value
   */
  public void setSeekbarMax(Integer max) {
    this.seekbar.setMax(max);
  }
  
  /**
   * steps to the end.
   */
  public void stepSeekbarToMax() {
    this.seekbar.setProgress(seekbar.getMax());
  }
  
  /**
   * Sets the Value to an Specific value.
   * @param value Value
   */
  public void setSeekbarValue(final int value) {
    this.seekbar.setProgress(value);
  }
  
  /**
   * sets the left Value of the slider.
   * @param leftButtonValue New Left Value
   */
  public void setLeftValue(final Integer leftButtonValue) {
    leftValue.setText(String.valueOf(leftButtonValue));
  }
  
  /**
   * sets the right value of the slider.
   * @param rightButtonValue New Value
   */
  public void setRightValue(final Integer rightButtonValue) {
    rightValue.setText(String.valueOf(rightButtonValue + amountOffset));
  }
  
  /**
   * sets the chart slider thumb drawable.
   * @param thumbDrawableId id
   */
  public void setThumbDrawableId(final Integer thumbDrawableId) {
    // mutate gives this slider its own drawable, so the alpha changes in enableSlider do not
    // affect other views sharing the resource.
    thumb = this.getResources().getDrawable(thumbDrawableId).mutate();
    seekbar.setThumb(thumb);
    
    seekbar.setThumbOffset(getResources().getDimensionPixelSize(R.dimen.thumb_offset));
  }
  
  /**
   * Sets the Label to the current Value.
   * @param currentAmount current
   */
  public void setLabel(final Integer currentAmount) {
    // Stores the amount used by the plus and minus bounds; callers must keep it in step with the
    // seekbar, as nothing here updates it on slider moves.
    this.currentAmount = currentAmount;
    label.setText(currentAmount.toString());
  }
  
  /**
   * increments the slider progress by 1.
   */
  public void incrementAmount() {
    // Upper bound compares against maximum plus offset, i.e. the displayed total, not the seekbar
    // max; the seekbar clamps progress itself.
    if (this.currentAmount < maximumValue + amountOffset) {
      this.seekbar.setProgress(this.seekbar.getProgress() + 1);
    }    
  }
  
  /**
   * decrements the slider progress by 1.
   */
  public void decrementAmount() {
    // Stops at zero rather than at the minimum value of 1.
    if (this.currentAmount > 0) {
      this.seekbar.setProgress(this.seekbar.getProgress() - 1);
    }
  }
  
  /**
   * enables or disables the slider.
   * @param state boolean
   */
  public void enableSlider(final boolean state) {
    if (state) {
      // Full opacity when enabled, about half when disabled; this uses the thumb drawable set
      // last, or the progress drawable if none was set.
      thumb.setAlpha(255);
    } else {
      thumb.setAlpha(127);
    }
    
    this.seekbar.setEnabled(state);
    this.leftButton.setEnabled(state);
    this.rightButton.setEnabled(state);
  }
  

  /**
   * sets the listener of the recruit action.
   */
  public void setActionListener(final View.OnClickListener action) {
    this.recruitAction.setActionListener(action);
  }

  /**
   * enables or disables the buy action.
   * @param enable boolean
   */
  public void enableAction(final boolean enable) {
    if (!enable) {
      this.recruitAction.disableAction();
    } else {
      this.recruitAction.enableAction();
    }
    
  }
  
  /**
   * sets the onSeekbar change listener.
   * @param seekBarHandler OnSeekBarChangeListener
   */
  public void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener seekBarHandler) {
    seekbar.setOnSeekBarChangeListener(seekBarHandler);
  }
  
  /**
   * Click-Handler for decrementing the items count.
   */
  private final View.OnClickListener leftButtonClickHandler = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      decrementAmount();
    }
  };
  
  /**
   * Click-Handler for incrementing the items count.
   */
  private final View.OnClickListener rightButtonClickHandler = new View.OnClickListener() {

    @Override
    public void onClick(final View v) {
      incrementAmount();
    }
  };
}
