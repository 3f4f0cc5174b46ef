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

/**
 * This view is a custom implementation of a {@link SeekBar} and additionally holds the
 * slider value for the left and the right side.
 * <p>
 * A syntactic example to describe the relation of the values:<br>
 * LV + RV = MV (Left value + right value = maximum value)
 * <p>
 * Because there can be cases where the progress increment on the {@link SeekBar} should not
 * pixel based. Therefor you can set a progress increment step.
 * 
 */
public class SliderItem extends RelativeLayout {

	private final SeekBar seekbar;
	private final Button rightButton;
	private final Button leftButton;
	private final TextView label;
    private Integer maximumValue;
    private Integer minimumValue;
    private Integer progressStep;
    private Drawable thumb;
    
    private Integer rightButtonValue;
    private Integer leftButtonValue;
    
    private Integer amountOffset;

	public SliderItem(Context context, AttributeSet attrs) {

		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_slider, this);

		this.setGravity(Gravity.CENTER_HORIZONTAL);
		// The offset and step must be set before the setters below, because they read both values.
		this.amountOffset = 0;
		this.progressStep = 1;

		// The seekbar element
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);

		// increas the amount of the slider
		rightButton = (Button) this.findViewById(R.id.right_button);
		// increase the rest amount left
		leftButton = (Button) this.findViewById(R.id.left_button);
		// the text value in the middle
		label = (TextView) this.findViewById(R.id.label);

		// Reset the thumb
		thumb = seekbar.getProgressDrawable();
		// Reset the bar
		seekbar.setProgress(0);
		seekbar.setVisibility(View.VISIBLE);

		setMinimumValue(0);
		// Setting the initial maximum to 100 gives a left value of 100 at progress 0, which
		// matches the setLeftButtonValue call below.
		setMaximumValue(100, true);

		rightButton.setOnClickListener(rightButtonClickHandler);
		setRightButtonValue(0);

		leftButton.setOnClickListener(leftButtonClickHandler);
		setLeftButtonValue(100);

		label.setText(rightButtonValue + " / " + maximumValue);
	}

	private final OnClickListener leftButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			decrementAmount();
		}
	};

	private final OnClickListener rightButtonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			incrementAmount();
		}
	};

	public SliderItem(Context context) {
		this(context, null);
	}

	public void setSliderId(int id) {
		this.seekbar.setId(id);
	}
   
	/**
	 * returns the slider to a clean state
	 */
	public void resetSlider() {
		this.seekbar.setProgress(0);
	}
	
	public void setProgressStep(Integer progressStep) {
		this.progressStep = progressStep;
	}
	
	public Integer getProgressStep() {
		return this.progressStep;
	}

	
	public void setProgress(int progress) {
        // progress is an amount. It is divided by the step to get a seekbar position, so any
        // remainder is dropped: 35 with a step of 10 becomes position 3.
        this.seekbar.setProgress(progress / this.progressStep);
    }
	
	public void setAmountOffset(Integer offset) {
		this.amountOffset = offset;
	}

	public Integer getMinimumValue() {
		return minimumValue;
	}

	public SeekBar getSeekbar() {
        return seekbar;
    }
	
	
	private void setMinimumValue(Integer minimumValue) {
		this.minimumValue = minimumValue;
		this.setRightButtonValue(minimumValue);
	}

	public Integer getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(Integer maximumValue, boolean fromUser) {		
		// The stored maximum excludes the offset, while the right button shows its value plus the
		// offset. For example, a maximum of 120 with an offset of 20 stores 100.
		this.maximumValue = maximumValue - this.amountOffset;
	    this.setLeftButtonValue((this.maximumValue) - (seekbar.getProgress() * this.getProgressStep()));
		this.setSeekbarMax(this.maximumValue, fromUser);
	}

	
    private void setSeekbarMax(Integer max, boolean fromUser) {
        int barProgress = seekbar.getProgress();
        // Step the progress of the seekbar before changing its maximum
        if (fromUser) {
            // Nudging the progress before changing the maximum, then restoring it, makes the
            // seekbar fire a progress change even when the position stays the same.
            seekbar.setProgress(1);
        }
        // The seekbar maximum counts steps, so a maximum of 100 with a step of 10 gives 10
        // positions.
        seekbar.setMax(max / this.progressStep);
        // And reset to the previous progress
        if (fromUser) {
            seekbar.setProgress(barProgress);
        }
    }
    
    public void stepSeekbarToMax() {
        // Setting progress to 1 first guarantees a change notification even when the bar is
        // already at its top. The target here is the maximum value, not divided by the step.
        this.seekbar.setProgress(1);
        this.seekbar.setProgress(this.maximumValue);
    }
    
    public void setSeekbarValue(int value) {
        seekbar.setProgress(value);
    }
    
	public Integer getLeftButtonValue() {
		return leftButtonValue;
	}

	public void setLeftButtonValue(Integer leftButtonValue) {
		this.leftButtonValue = leftButtonValue;
		leftButton.setText(String.valueOf(leftButtonValue));
	}

	public Integer getRightButtonValue() {
		return rightButtonValue;
	}

	public void setRightButtonValue(Integer rightButtonValue) {
		this.rightButtonValue = rightButtonValue;
		rightButton.setText(String.valueOf(rightButtonValue + this.amountOffset));
	}

	public void setThumbDrawableId(Integer thumbDrawableId) {
		thumb = getResources().getDrawable(thumbDrawableId).mutate();
		seekbar.setThumb(thumb);
		seekbar.setThumbOffset(getResources().getDimensionPixelSize(R.dimen.thumb_offset));
	}

	public void setLabel(String text) {
		label.setText(text);
	}

	public void incrementAmount() {

		// This moves one step from left to right only while there is something left and the right
		// value is still below the seekbar's top amount.
		if (leftButtonValue > 0 && maximumValue > 0 && rightButtonValue < (seekbar.getMax() * progressStep)) {
			setLeftButtonValue(leftButtonValue - progressStep);
			setRightButtonValue(rightButtonValue + progressStep);
			// The right value is converted back to a seekbar position. This in turn fires the
			// change listener.
			seekbar.setProgress(rightButtonValue / progressStep);
		}
	}

	public void decrementAmount() {

		// With a step larger than the right value, this can go negative. Only zero is stopped.
		if (rightButtonValue > 0) {
			setRightButtonValue(rightButtonValue - progressStep);
			setLeftButtonValue(leftButtonValue + progressStep);
			seekbar.setProgress(rightButtonValue / progressStep);
		}
	}

	/**
	 * This method is called if the slider should be enabled or deactivated. As one can image,
	 * the deactivated state comes with a lower alpha value for the thumb.
	 * 
	 * @param enable A boolean which indicates the state of the activation. If the slider should
	 * be activated the parameter value is true otherwise false.
	 */
	public void enableSlider(boolean enable) {
		if (enable) {
			thumb.setAlpha(255);
		} else {
			// The thumb is set to roughly half opacity while disabled. It is the progress drawable
			// until setThumbDrawableId replaces it.
			thumb.setAlpha(127);
		}

		seekbar.setEnabled(enable);
		leftButton.setEnabled(enable);
		rightButton.setEnabled(enable);
	}
	
	/**
	 * This method is for setting the listener for the {@link SeekBar} state changes.
	 * 
	 * @param seekBarHandler The listener for the {@link SeekBar} state changes.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarHandler) {
		seekbar.setOnSeekBarChangeListener(seekBarHandler);
		
	}
}
