package com.dorrefen.bk.ui.view.basic;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.util.AppLogger;
import app.ui.section.BaseSectionCell;
import binding.SliderChange;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A section cell showing a {@link android.widget.SeekBar SeekBar} together with its left and right buttons.
 */
public class BkSlider extends BaseSectionCell implements SeekBar.OnSeekBarChangeListener {

    /**
     * Handler repeating the progress steps while a button is held down.
     */
    private final Handler handler = new SliderHandler(this);
    /**
     * Flag to track if {@link BkSlider} has minimum value.<br>
     * Default is <code>false</code>
     */
    private boolean hasMin = false;
    /**
     * Flag to indicate the {@link TextView TextViews} whether have set text manually or not.
     */
    private boolean labelsOverridden, buttonTextsOverridden, centerTextOverridden;
    /**
     * The left label found in content view. The controller can change the text as needed.
     */
    private final TextView leftLabel;
    /**
     * The right label found in content view. The controller can change the text as needed.
     */
    private final TextView rightLabel;
    /**
     * The left button found in content view. The controller can change the text as needed.
     */
    private final BkTextButton leftButton;
    /**
     * The right button found in content view. The controller can change the text as needed.
     */
    private final BkTextButton rightButton;
    /**
     * The right button found in content view 'below' the {@link BkSlider#seekBar SeekBar}. If
     * the method {@link #setBottomButtons(boolean)} is set to true, this button
     * is used instead of {@link #rightButton}.
     */
    private final BkTextButton rightButtonBottom;
    /**
     * The left button found in content view 'below' the {@link BkSlider#seekBar SeekBar}. If
     * the method {@link #setBottomButtons(boolean)} is set to true, this button
     * is used instead of {@link #leftButton}.
     */
    private final BkTextButton leftButtonBottom;
    /**
     * The center button found in content view. The controller can enable/disable this button
     * as needed.
     */
    private final BkImageButton centerButton;
    /**
     * The center label showing the current value. The controller can change the text as needed.
     */
    private final ScaledTextView centerLabel;
    /**
     * Current possible max value. Whenever this value will be changed, the seek bar will be
     * updated appropriately.
     */
    private int max;
    /**
     * The minimum of this slider. Used together with {@link BkSlider#hasMin} to manage the minimum
     * value of this slider.
     */
    private int min = -1;
    /**
     * Maximum available value, used for the remaining amounts shown on the labels and buttons.
     * Can be only set with {@link BkSlider#setMaxAvailable(int)} method.
     */
    private int maxAvailable;
    /**
     * Offset added to the progress shown in the center label.
     */
    private int offset;
    /**
     * This is the seek bar controlling the size of something. The controller can enable/disable
     * this switch or set a different drawable as needed.
     */
    private final SeekBar seekBar;
    /**
     * Initial drawable. Used to change its alpha value when disabling/enabling this slider.
     *
     * @see BkSlider#setIcon(int)
     */
    private Drawable thumbDrawable;
    /**
     * Set while the progress is being changed by the buttons; keeps the repeating handler running.
     */
    private final AtomicBoolean updating = new AtomicBoolean();
    /**
     * The progress step of this slider.
     */
    private int progressStep = 1;
    /**
     * Section unique id.
     */
    private int uniqueId;

    /**
     * Basic constructor.
     *
     * @param activity A reference to {@link BkActivity}.
     */
    public BkSlider(final BkActivity activity) {
        super(activity);

        // Inflating into this view makes the slider layout children of the cell, so the
        // findViewById calls below resolve against it.
        LayoutInflater.from(activity).inflate(R.layout.section_cell_slider_view, this);

        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

        seekBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.seekbar));

        leftLabel = findViewById(R.id.left_label);
        leftButton = findViewById(R.id.left_button);
        rightLabel = findViewById(R.id.right_label);
        rightButton = findViewById(R.id.right_button);

        rightButtonBottom = findViewById(R.id.right_button_bottom);
        leftButtonBottom = findViewById(R.id.left_button_bottom);
        centerButton = findViewById(R.id.center_button);
        centerLabel = findViewById(R.id.scaled_text_view_label);

        // This is the progress drawable, not the thumb; setEnabled fades it until setIcon replaces
        // it with a real thumb drawable.
        thumbDrawable = seekBar.getProgressDrawable();

        OnClickListener onClickLeft = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is held for the whole click so applyProgress does not toggle it, and is
                // cleared afterwards so no repeat is scheduled.
                BkSlider.getUpdating(BkSlider.this).set(true);
                // Progress here is in steps, so one click moves by one step, i.e. by progressStep
                // units of value.
                BkSlider.setProgressFromStep(BkSlider.this, getSeekBar(BkSlider.this).getProgress() - 1, false);
                // The listener is detached inside clampAndSetProgress, so the change is reported
                // by hand with fromUser true so the section listener hears it.
                onProgressChanged(BkSlider.getSeekBar(BkSlider.this), getSeekBar(BkSlider.this).getProgress(), true);
                BkSlider.getUpdating(BkSlider.this).set(false);
            }
        };
        leftButton.setOnClickListener(onClickLeft);
        leftButtonBottom.setOnClickListener(onClickLeft);

        OnClickListener onClickRight = new OnClickListener() {
            @Override
            public void onClick(View v) {
                BkSlider.getUpdating(BkSlider.this).set(true);
                BkSlider.setProgressFromStep(BkSlider.this, getSeekBar(BkSlider.this).getProgress() + 1, false);
                onProgressChanged(BkSlider.getSeekBar(BkSlider.this), getSeekBar(BkSlider.this).getProgress(), true);
                BkSlider.getUpdating(BkSlider.this).set(false);
            }
        };
        rightButton.setOnClickListener(onClickRight);
        rightButtonBottom.setOnClickListener(onClickRight);

        final OnTouchListener onTouchListenerLeft = new OnTouchListener() {
            // Holding the button down repeats the step until it is released or the touch is cancelled
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    startRepeatFrom(BkSlider.this, false);
                } else if ((event.getAction() == android.view.MotionEvent.ACTION_UP)
                        || (event.getAction() == android.view.MotionEvent.ACTION_CANCEL)) {
                    stopRepeatFrom(BkSlider.this);
                }
                // Returning false leaves the event to the button, so the normal click still fires
                // after a short press.
                return false;
            }
        };
        leftButton.setOnTouchListener(onTouchListenerLeft);
        leftButtonBottom.setOnTouchListener(onTouchListenerLeft);

        final OnTouchListener onTouchListenerRight = new OnTouchListener() {
            // Holding the button down repeats the step until it is released or the touch is cancelled
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    startRepeatFrom(BkSlider.this, true);
                } else if ((event.getAction() == android.view.MotionEvent.ACTION_UP)
                        || (event.getAction() == android.view.MotionEvent.ACTION_CANCEL)) {
                    stopRepeatFrom(BkSlider.this);
                }
                return false;
            }
        };
        rightButton.setOnTouchListener(onTouchListenerRight);
        rightButtonBottom.setOnTouchListener(onTouchListenerRight);

        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled center buttons still receive clicks here, so the enabled state is
                // checked before any event is sent.
                if (sectionListener != null && v.isEnabled()) {
                    if (v instanceof BkImageButton) {
                        sectionListener.onSectionEvent(new SectionEvent(section, BkSlider.this, sectionItem, v.getId(),
                                SectionEvent.TYPE.CLICK, false, ((BkImageButton) v).getItemId()));
                    } else if (v instanceof BkTextButton) {
                        sectionListener.onSectionEvent(new SectionEvent(section, BkSlider.this, sectionItem, v.getId(),
                                SectionEvent.TYPE.CLICK, false, ((BkTextButton) v).getItemId()));
                    } else {
                        sectionListener.onSectionEvent(new SectionEvent(section, BkSlider.this, sectionItem, v.getId(),
                                SectionEvent.TYPE.CLICK, false));
                    }
                }
            }
        });

        applyTypefaces();
    }

    /**
     * Pending messages of both directions are removed first so only one repeat chain runs. The
     * first repeat waits 500 ms, and later ones follow every 50 ms from the handler.
     */
    private void startRepeat(boolean increment) {
        handler.removeMessages(SliderHandler.UPDATE_PROGRESS_DECREMENT);
        handler.removeMessages(SliderHandler.UPDATE_PROGRESS_INCREMENT);
        updating.set(true);
        if (increment) {
            handler.sendMessageDelayed(
                    handler.obtainMessage(SliderHandler.UPDATE_PROGRESS_INCREMENT), 500);
        } else {
            handler.sendMessageDelayed(
                    handler.obtainMessage(SliderHandler.UPDATE_PROGRESS_DECREMENT), 500);
        }
    }

    /**
     * The flag is cleared before the messages are removed so a message already running does not
     * post a further one.
     */
    private void stopRepeat() {
        updating.set(false);
        handler.removeMessages(SliderHandler.UPDATE_PROGRESS_DECREMENT);
        handler.removeMessages(SliderHandler.UPDATE_PROGRESS_INCREMENT);
    }

    /**
     * The listener is detached so these programmatic changes do not call onProgressChanged. The
     * step count is max / progressStep; for example max 100 and step 10 give 10 steps, and
     * progress 15 is clamped to 10. Returns the progress the seek bar actually holds.
     */
    private int clampAndSetProgress(int progress) {
        seekBar.setOnSeekBarChangeListener(null);

        // Setting the progress one lower first makes sure the next setProgress differs from the
        // current value. This line has to stay before setMax.
        seekBar.setProgress(seekBar.getProgress() - 1);
        // Integer division drops any remainder, so max 25 with step 10 allows only 2 steps, a
        // value of 20.
        seekBar.setMax(max / progressStep);

        if (progress > (max / progressStep)) {
            seekBar.setProgress(max / progressStep);

        } else {
            seekBar.setProgress(progress);
        }
        progress = seekBar.getProgress();
        seekBar.setOnSeekBarChangeListener(this);
        return progress;
    }

    static AtomicBoolean getUpdating(BkSlider v) {
        return v.updating;
    }

    static Handler getHandler(BkSlider v) {
        return v.handler;
    }

    static SeekBar getSeekBar(BkSlider v) {
        return v.seekBar;
    }

    static void setProgressFromStep(BkSlider v, int progress, boolean fromUser) {
        v.applyProgress(progress, fromUser);
    }

    static void startRepeatFrom(BkSlider v, boolean b) {
        v.startRepeat(b);
    }

    static void stopRepeatFrom(BkSlider v) {
        v.stopRepeat();
    }

    /**
     * Sets the given fonts as typefaces for the widgets of this view.
     */
    private void applyTypefaces() {
        TypefaceManager tm = bkContext.getTypefaceManager();
        Typeface tfSecondary = tm.getTypeface(TypefaceManager.FontType.SECONDARY);

        centerLabel.setTypeface(tm.getTypeface(TypefaceManager.FontType.PRIMARY));

        leftLabel.setTypeface(tfSecondary);
        leftButton.setTypeface(tfSecondary);
        rightLabel.setTypeface(tfSecondary);
        rightButton.setTypeface(tfSecondary);
        leftButtonBottom.setTypeface(tfSecondary);
        rightButtonBottom.setTypeface(tfSecondary);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return seekBar.isEnabled();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
     * .widget.SeekBar, int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in steps but min is a value, so the check multiplies first. With step 5 and
        // min 12, step 2 gives 10, which is below 12, so applyProgress(3) is called. That call
        // takes the first step at or above the minimum, not the value.
        if (hasMin && progress * progressStep < min) {
            applyProgress((min + progressStep - 1) / progressStep, fromUser);
            return;
        }

        // From here on progress is a value, not a step, and this value is what goes into the
        // SliderChange.
        progress *= progressStep;
        updateLabels();

        if (sectionListener != null && fromUser) {
            SliderChange change = new SliderChange(uniqueId, progress, true);
            final SectionEvent event = new SectionEvent(section, this, sectionItem, getId(), SectionEvent.TYPE.SLIDER, change);
            sectionListener.onSectionEvent(event);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //Empty body
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
     * .widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //Empty body
    }

    /**
     * Does this section event come from a slider?
     *
     * @return true if the event is a slider event.
     */
    public boolean handlesEvent(SectionEvent event) {
        return event.isSlider();
    }

    /**
     * Shows the left right buttons beneath the {@link BkSlider#seekBar SeekBar}.
     *
     * @param show Show the bottom buttons
     */
    public void setBottomButtons(boolean show) {
        if (show) {
            leftButton.setVisibility(GONE);
            rightButton.setVisibility(GONE);
            leftButtonBottom.setVisibility(VISIBLE);
            rightButtonBottom.setVisibility(VISIBLE);
        } else {
            leftButton.setVisibility(VISIBLE);
            rightButton.setVisibility(VISIBLE);
            leftButtonBottom.setVisibility(GONE);
            rightButtonBottom.setVisibility(GONE);
        }
    }

    /**
     * Set the center button image resource
     *
     * @param res resource
     */
    public void setCenterButtonBottom(int res) {
        centerButton.setImageResource(res);
        centerButton.setVisibility(VISIBLE);
    }

    /**
     * Sets the color of the center text.
     *
     * @param colorId The ID of the color.
     */
    public void setCenterTextColorRes(int colorId) {
        centerLabel.setTextColor(getContext().getResources().getColor(colorId));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // 127 is about half of the full 255 alpha, which dims the drawable while the slider is
        // disabled.
        thumbDrawable.setAlpha(enabled ? 255 : 127);
        seekBar.setEnabled(enabled);
        leftButton.setEnabled(enabled);
        leftButtonBottom.setEnabled(enabled);
        rightButton.setEnabled(enabled);
        rightButtonBottom.setEnabled(enabled);
        centerButton.setEnabled(enabled);
    }

    /**
     * Sets the icon to be drawn as thumb drawable for this {@link BkSlider}.
     *
     * @param resId The id of the new icon.
     */
    public void setIcon(int resId) {
        if (resId > 0) {
            // mutate keeps the alpha changes in setEnabled from reaching other users of the same
            // drawable resource.
            thumbDrawable = u.a_2.f(getContext(), resId).mutate();
            getResources().getDrawable(resId).mutate();
            seekBar.setThumb(thumbDrawable);
            // Only ids above zero are used; zero or a negative id leaves the current thumb
            // unchanged.
            seekBar.setThumbOffset(getResources().getDimensionPixelSize(R.dimen.thumb_offset));
        }
    }

    /**
     * Sets the new max possible value and updates the {@link SeekBar seek bar} accordingly.
     *
     * @param max The new max.
     */
    public void setMax(int max) {
        this.max = max;
        // The current step is clamped again against the new max, and no change event is sent.
        clampAndSetProgress(seekBar.getProgress());
    }

    /**
     * Sets the maximum available value.
     *
     * @param max The new maximum available value.
     */
    public void setMaxAvailable(int max) {
        this.maxAvailable = max;
    }

    /**
     * Sets the minimum of this slider.
     *
     * @param min The new minimum.
     */
    public void setMin(int min) {
        this.min = min;
        this.hasMin = true;
        // The slider is only clamped against max here; the minimum is not applied to the current
        // progress.
        clampAndSetProgress(seekBar.getProgress());
    }

    /**
     * Sets the new offset.
     *
     * @param offset The new offset value.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Sets the new progress.
     *
     * @param progress The new progress.
     */
    public void setProgress(int progress) {
        applyProgress(progress, false);
    }

    /**
     * Sets the progress step.
     *
     * @param progressStep The progress step.
     */
    public void setProgressStep(int progressStep) {
        // The seek bar max is not recalculated here, so call setMax after this to get the new step
        // count.
        this.progressStep = progressStep;
    }

    /**
     * Sets the text for the center part of the control.
     *
     * @param text The text.
     */
    public void setText(String text) {
        centerLabel.setText(text);
        centerTextOverridden = true;
    }

    /**
     * Sets the unique id.
     *
     * @param uniqueId The unique id.
     */
    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Does this section event denote a click on the center element?
     *
     * @return true if this was a click on the center element.
     */
    public boolean isCenterClick(SectionEvent event) {
        return (event.getPosition() == centerButton.getId()) && event.isClick();
    }

    /**
     * Sets the given texts as button texts.
     *
     * @param textLeft  String, which will be set as text for the left button
     * @param textRight String, which will be set as text for the right button
     */
    public void setButtonTexts(String textLeft, String textRight) {
        leftButton.setText(textLeft);
        leftButtonBottom.setText(textLeft);
        rightButton.setText(textRight);
        rightButtonBottom.setText(textRight);
        buttonTextsOverridden = true;
    }

    /**
     * Resets the texts of the left right buttons.
     */
    public void resetButtonTexts() {
        setButtonTexts("-", "+");
    }

    /**
     * Sets the two static TextView above and beneath the available slider seek bar.
     *
     * @param labelLeft  String, which will be set as the text of the left label
     * @param labelRight String, which will be set as the text of the right label
     */
    public void setRangeLabels(String labelLeft, String labelRight) {
        setLabels(labelLeft, labelRight);
    }

    /**
     * Applies the current min, max and step to the seek bar again and redraws the labels.
     */
    public void applyRange() {
        clampAndSetProgress(seekBar.getProgress());
        updateLabels();
    }

    public void setLabels(String labelLeft, String labelRight) {
        labelsOverridden = true;
        leftLabel.setVisibility(VISIBLE);
        leftLabel.setText(labelLeft);
        rightLabel.setVisibility(VISIBLE);
        rightLabel.setText(labelRight);
    }

    /**
     * Convenience method to set icon and text to the components in one method call.
     *
     * @param text   The text.
     * @param iconId The id of the icon / drawable.
     */
    public void setTextAndIcon(String text, int iconId) {
        setText(text);
        setIcon(iconId);
    }

    @Override
    protected void refresh() {
        // The listener stays detached during the reset so none of the setters below report a
        // change to the section listener.
        seekBar.setOnSeekBarChangeListener(null);
        setCenterTextColorRes(R.color.text_black);
        labelsOverridden = false;
        buttonTextsOverridden = false;
        centerTextOverridden = false;
        setBottomButtons(false);
        leftLabel.setVisibility(GONE);
        rightLabel.setVisibility(GONE);
        centerButton.setVisibility(GONE);
        // setMin(0) comes after setMax(0), so after a reset hasMin is true with a minimum of zero.
        setMax(0);
        setMaxAvailable(0);
        setMin(0);
        setOffset(0);
        applyProgress(0, false);
        // The step is reset after applyProgress, so the reset still runs with the old
        // progressStep.
        setProgressStep(1);
        setEnabled(true);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Returns the current progress.
     *
     * @return Integer that represents current progress
     */
    int getProgress() {
        // Converts the seek bar step into a value; step 3 with progressStep 5 returns 15.
        return seekBar.getProgress() * progressStep;
    }

    /**
     * Sets the current progress.
     *
     * @param progress The progress
     * @param fromUser Should this be handled like UI has triggered it?
     */
    private void applyProgress(int progress, boolean fromUser) {

        // Progress values above the maximum step count are ignored.
        boolean currentlyUpdating = updating.get();
        // A call with fromUser true sets the flag only if nobody else is already holding it, and
        // clears it again at the end. A repeat started by a button is therefore not stopped by
        // this call.
        if (fromUser && !currentlyUpdating) {
            updating.set(true);
        }

        // progress is compared in steps against the step count and, as a value, against min.
        // A value outside either bound leaves the seek bar unchanged.
        if (progress <= max / progressStep) {
            if (hasMin && progress * progressStep < min) {
                return;
            }
            progress = clampAndSetProgress(progress);

            if (fromUser) {
                seekBar.setProgress(progress);
            }
        }

        if (fromUser && !currentlyUpdating) {
            updating.set(false);
        }
    }

    /**
     * Updates the all {@link BkSlider slider} labels.
     */
    public void updateLabels() {
        if (!labelsOverridden) {
            leftLabel.setText(String.valueOf(getProgress()));
            // The left label shows the current value and the right label the rest of maxAvailable.
            // The result is negative when the progress is above maxAvailable.
            rightLabel.setText(String.valueOf(maxAvailable - getProgress()));
        }
        if (!buttonTextsOverridden) {
            leftButton.setText(String.valueOf(maxAvailable - getProgress()));
            leftButtonBottom.setText(String.valueOf(maxAvailable - getProgress()));
            rightButton.setText(String.valueOf(getProgress()));
            rightButtonBottom.setText(String.valueOf(getProgress()));
        }
        if (!centerTextOverridden) {
            // offset only changes the center label; the labels, the buttons and the reported value
            // do not include it.
            centerLabel.setText(String.valueOf(getProgress() + offset));
        }
    }

    /**
     * This {@link Handler} will take care of increasing or decreasing the progress.
     */
    private static class SliderHandler extends Handler {

        private static final int UPDATE_PROGRESS_DECREMENT = 0;

        private static final int UPDATE_PROGRESS_INCREMENT = 1;

        /**
         * A weak reference means posted messages do not keep a detached slider alive; messages
         * arriving after it is collected are dropped.
         */
        private final WeakReference<BkSlider> sliderRef;

        public SliderHandler(BkSlider slider) {
            sliderRef = new WeakReference<BkSlider>(slider);
        }

        @Override
        public void handleMessage(Message msg) {
            BkSlider slider = sliderRef.get();
            if (slider != null) {

                switch (msg.what) {
                    case UPDATE_PROGRESS_DECREMENT: {
                        BkSlider.setProgressFromStep(slider, getSeekBar(slider).getProgress() - 1, false);
                        slider.onProgressChanged(getSeekBar(slider),
                                getSeekBar(slider).getProgress(), true);
                        break;
                    }
                    case UPDATE_PROGRESS_INCREMENT: {
                        BkSlider.setProgressFromStep(slider, getSeekBar(slider).getProgress() + 1, false);
                        slider.onProgressChanged(getSeekBar(slider),
                                getSeekBar(slider).getProgress(), true);
                        break;
                    }
                    default:
                        String message = "Unexpected Message" + msg.what;
                        AppLogger.logWarning("BkSlider", message, new IllegalStateException(message));
                        break;
                }

                // Repeat while the button is still held down.
                if (BkSlider.getUpdating(slider).get()) {
                    BkSlider.getHandler(slider).sendMessageDelayed(
                            BkSlider.getHandler(slider).obtainMessage(msg.what), 50);
                }
            }
            super.handleMessage(msg);
        }
    }

}
