/*
 * A list row with a left icon, primary and secondary text, a secondary description, and a right
 * area managed by a RightViewHolder. Right-area setters fetch a child from the holder, which also
 * makes it visible, then wire most interactive children to one shared click listener. That
 * listener turns taps into click events keyed by view id, and the is...Event methods tell a
 * handler which part was tapped. refresh returns every part to its empty state and re-enables the
 * row, so each bind starts clean. setEnabled spreads the enabled state to the row's parts.
 */
package app.section.cell;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.CaptionView;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextButton;
import com.dorrefen.bk.ui.view.basic.BkTextView;

import app.ui.section.SelectionCallback;
import app.util.BitmapUtils2;

import java.util.Set;

import callback.Action;

/**
 * Cell has a left image, a primary text and secondary text and optional actions on the right side.
 */
public class PrimaryCell extends InteractiveCell {

    /**
     * Built by createRightView during construction, before the other view fields are bound.
     */
    protected final RightViewHolder rightView;
    protected final BkImageView leftImage;
    protected final ScaledTextView primaryText;
    /**
     * secondaryText and secondaryDescription are null when the inflated layout lacks them, and
     * every use here checks for that first.
     */
    protected final ScaledTextView secondaryText;
    protected final BkTextView secondaryDescription;
    /**
     * The layout's original colours, kept so that refresh can undo setPrimaryTextColorRes.
     */
    private final ColorStateList primaryTextColors;

    /**
     * Only stored and returned here, for callers to use; nothing in this class reads it.
     */
    protected int actionState;
    /**
     * Set only by setEnabledWithClicks. Neither refresh nor setEnabled resets it.
     */
    private boolean allowDisabledClicks;
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Image and text buttons add their item id to the event. Any other view, such as the
            // right image wired in setRightIcon, sends an event without one.
            if (sectionListener != null && (v.isEnabled() || allowDisabledClicks)) {
                if (v instanceof BkImageButton) {
                    sectionListener.onSectionEvent(new SectionEvent(section, PrimaryCell.this, sectionItem, v.getId(),
                            SectionEvent.TYPE.CLICK, false, ((BkImageButton) v).getItemId()));
                } else if (v instanceof BkTextButton) {
                    sectionListener.onSectionEvent(new SectionEvent(section, PrimaryCell.this, sectionItem, v.getId(),
                            SectionEvent.TYPE.CLICK, false, ((BkTextButton) v).getItemId()));
                } else {
                    sectionListener.onSectionEvent(new SectionEvent(section, PrimaryCell.this, sectionItem, v.getId(), SectionEvent.TYPE.CLICK, false));
                }
            }
        }
    };

    public PrimaryCell(BkActivity activity, View itemView) {
        super(activity, itemView);
        rightView = createRightView(itemView);
        leftImage = itemView.findViewById(R.id.left_image);
        primaryText = itemView.findViewById(R.id.primary_text);
        secondaryText = itemView.findViewById(R.id.secondary_text);
        secondaryDescription = itemView.findViewById(R.id.secondary_description);
        primaryTextColors = primaryText.getTextColors();

        initTypefaces();
    }

    private void initTypefaces() {
        TypefaceManager typefaceManager = bkContext.getTypefaceManager();
        primaryText.setTypeface(typefaceManager.getTypeface(TypefaceManager.FontType.PRIMARY));

        if (secondaryText != null) {
            secondaryText.setTypeface(typefaceManager.getTypeface(TypefaceManager.FontType.SECONDARY));
        }

        if (secondaryDescription != null) {
            secondaryDescription.setTypeface(typefaceManager.getTypeface(TypefaceManager.FontType.CONTINUOUS));
        }
    }

    public void setEnabledWithClicks(boolean enabled, boolean allowDisabledClicks) {
        // The flag only relaxes the listener's own enabled check. Whether the views themselves are
        // enabled is decided by setEnabled.
        setEnabled(enabled);
        this.allowDisabledClicks = allowDisabledClicks;
    }

    public void setPrimaryTextFormatted(int i, Object... arg) {
        // Formats the string resource with the given arguments before setting it.
        setPrimaryText(bkContext.getString(i, arg));
    }

    public void setRightImageButton(int resId, int itemId) {
        BkImageButton b = rightView.getImageButton();

        b.setImageResource(resId);
        b.setItemId(itemId);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);

        // Asks the right container to lay out again, since showing or changing a child can change
        // the size of the right area.
        b.getParent().requestLayout();

        b.setOnClickListener(clickListener);
        // The button is re-enabled at the end, so it works even if an earlier setEnabled(false) on
        // the row disabled it.
        b.setEnabled(true);
    }

    public void setRightCheckBox(Set selectionMap, int checkboxId, boolean isEnabled) {

        final BkCheckBox checkbox = rightView.getCheckBox();
        // The map and listener are cleared first, so the checkbox cannot report a change while it
        // is being rebound.
        checkbox.setSelectionMap(null);
        checkbox.setSelectionListener(null);
        if (isEnabled) {
            checkbox.setEnabled(true);
            checkbox.setVisibility(View.VISIBLE);
        } else {
            // getCheckBox has just made the box visible. When isEnabled is false it is hidden
            // again here, but it still gets the map, item id and listener.
            checkbox.setVisibility(View.GONE);
        }
        checkbox.setSelectionMap(selectionMap);
        checkbox.setItemId(checkboxId);
        // A new listener is created on each call. Its events carry the checkbox view id, which
        // isRightCheckBoxEvent matches, together with the new selection.
        checkbox.setSelectionListener(new SelectionCallback() {

            @Override
            public void onSelectionChanged(boolean isSelected) {
                if (sectionListener != null)
                    sectionListener.onSectionEvent(new SectionEvent(section, PrimaryCell.this,
                            sectionItem, checkbox.getId(), SectionEvent.TYPE.CLICK, isSelected));
            }
        });
        checkbox.setFocusable(false);
        checkbox.setFocusableInTouchMode(false);

        checkbox.getParent().requestLayout();
    }

    public void setRightCheckBoxAction(boolean isSelected, final Action onSelection) {
        final BkCheckBox checkbox = rightView.getCheckBox();
        checkbox.setSelectionMap(null);
        checkbox.setSelectionListener(null);
        // The checkbox is enabled only when there is an action. It is drawn at half opacity in
        // both cases.
        checkbox.setEnabled(onSelection != null);
        checkbox.setSelected(isSelected);
        checkbox.setAlpha(0.5f);

        if (onSelection != null) {
            // On a toggle, the shown state is silently set back to isSelected and then the action
            // runs. For example, a tap on an unticked box leaves it unticked and calls
            // onSelection. The box changes only when this method is called again with a new
            // isSelected.
            checkbox.setSelectionListener(isSelected1 -> {
                checkbox.setSelectedSilently(isSelected);
                onSelection.call();
            });
        }

        checkbox.setVisibility(View.VISIBLE);
        checkbox.setFocusable(false);
        checkbox.setFocusableInTouchMode(false);

        checkbox.getParent().requestLayout();
    }

    public void setRightTextWithIcon(int resId, CharSequence text) {
        BkTextView bkTextView = rightView.getText();
        // Puts the icon at the end of the text at its intrinsic size. A resId of 0 means no icon.
        bkTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        bkTextView.setText(text);

        bkTextView.getParent().requestLayout();
    }

    public void setRightSpinner(int resId, String text) {
        final BkImageView iconView = rightView.getImage();
        BkTextView bkTextView = rightView.getText();
        // The image's existing layout params are resized in place to a square of the spinner
        // dimension, then reapplied so the new size takes effect.
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_dimension);
        layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.spinner_dimension);
        iconView.setLayoutParams(layoutParams);
        iconView.setBackgroundResource(resId);
        // The animation is started 100 ms later from the view's message queue instead of at once.
        // The instanceof check skips any background that is not a frame animation.
        iconView.postDelayed(new Runnable() {
            public void run() {
                // starts the spinner animation set as background
                Drawable d = iconView.getBackground();
                if (d != null && d instanceof AnimationDrawable) {
                    ((AnimationDrawable) d).start();
                }
            }
        }, 100);
        iconView.setVisibility(View.VISIBLE);
        iconView.setFocusable(false);
        iconView.setFocusableInTouchMode(false);
        bkTextView.setText(text);
        bkTextView.setVisibility(View.VISIBLE);

        iconView.getParent().requestLayout();
    }

    public void setRightTextAndButton(CharSequence rightText, int imageButtonResId, int buttonItemId) {
        // Fills the right text and shows the button beside it, with the button's item id attached
        // to its click events.
        BkTextView bkTextView = rightView.getText();
        bkTextView.setText(rightText);

        BkImageButton bkImageButton = rightView.getImageButton();
        bkImageButton.setImageResource(imageButtonResId);
        bkImageButton.setItemId(buttonItemId);
        bkImageButton.setVisibility(View.VISIBLE);
        bkImageButton.setFocusable(false);
        bkImageButton.setFocusableInTouchMode(false);
        // Unlike setRightImageButton, the button's enabled state is left as it was.
        bkImageButton.setOnClickListener(clickListener);

        bkTextView.getParent().requestLayout();
    }

    public void showSecondaryDescription() {
        if (secondaryText != null && secondaryDescription != null) {
            secondaryText.setVisibility(View.GONE);
            secondaryDescription.setVisibility(View.VISIBLE);
            // Copies whatever secondaryText holds at that moment, so call this after
            // setSecondaryText. If either view is absent, nothing changes.
            secondaryDescription.setText(secondaryText.getText());
        }
    }

    @Override
    protected void refresh() {
        leftImage.setVisibility(View.GONE);
        // Hides every right child and removes its captions before the row is rebound.
        rightView.clear();
        primaryText.setText("");
        primaryText.setTextColor(primaryTextColors);
        if (secondaryText != null) {
            secondaryText.setVisibility(View.GONE);
            secondaryText.setText("");
        }
        if (secondaryDescription != null) {
            secondaryDescription.setVisibility(View.GONE);
            secondaryDescription.setText("");
        }
        // Re-enables the row after the right area is cleared. Because RightViewHolder.setEnabled
        // only touches visible children, the now hidden right views keep their old enabled state.
        setEnabled(true);
    }

    public int getActionState() {
        return actionState;
    }

    public void setActionState(int actionState) {
        this.actionState = actionState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        primaryText.setEnabled(enabled);
        leftImage.setEnabled(enabled);
        // Reaches only the right children that are visible now. Children shown later keep their
        // own state unless their setter enables them.
        rightView.setEnabled(enabled);
        if (secondaryDescription != null)
            secondaryDescription.setEnabled(enabled);

        if (secondaryText != null)
            secondaryText.setEnabled(enabled);
    }

    public void setLeftIcon(int resId) {
        leftImage.setImageResource(resId);

        // A resource id of 0 means no icon, so the image is hidden.
        if (resId != 0) {
            leftImage.setVisibility(View.VISIBLE);

        } else {
            leftImage.setVisibility(View.GONE);
        }

        leftImage.setFocusable(false);
        leftImage.setFocusableInTouchMode(false);
    }

    public void setPrimaryText(CharSequence text) {
        // Null leaves the previous text, which is empty right after refresh.
        if (text != null)
            primaryText.setText(text);
    }

    public void setPrimaryTextColorRes(int colorRes) {
        primaryText.setTextColor(bkContext.getResources().getColor(colorRes));
    }

    public void setPrimaryTextEnabled(boolean isEnabled) {
        primaryText.setEnabled(isEnabled);
    }

    public void setRightActionColor(int rightActionColor) {
        // draws the color into a bitmap used as the button background
        ColorDrawable colorDrawable = new ColorDrawable(rightActionColor);
        Bitmap colorBitmap = BitmapUtils2.drawableToBitmap(activity, colorDrawable, 120, 120, Color.GRAY, 24, 8);

        BkImageButton bkImageButton = rightView.getImageButton();
        bkImageButton.setBackground(new BitmapDrawable(getContext().getResources(), colorBitmap));
        // The item id is set to 0, so click events from this colour button carry 0.
        bkImageButton.setItemId(0);
        bkImageButton.setFocusable(false);
        bkImageButton.setFocusableInTouchMode(false);

        bkImageButton.getParent().requestLayout();

        bkImageButton.setOnClickListener(clickListener);
        bkImageButton.setEnabled(true);
    }

    public void setRightActionEnabled(boolean isRestricted) {
        BkImageButton b = rightView.getImageButton();
        // The parameter is passed straight to setEnabled: true enables the button and false
        // disables it.
        b.setEnabled(isRestricted);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);

        b.getParent().requestLayout();
    }

    /**
     * Changes only the image and the click wiring. Visibility comes from getImageButton, and the
     * enabled state is left as it was.
     */
    public void setRightActionIcon(int resId) {
        BkImageButton b = rightView.getImageButton();
        b.setImageResource(resId);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        b.setOnClickListener(clickListener);
    }

    public void setRightDrawable(Drawable drawable) {
        BkImageView iconView = rightView.getImage();

        // A null drawable hides the image. Unlike setRightIcon, no click listener is attached
        // here.
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
            iconView.setFocusable(false);
            iconView.setFocusableInTouchMode(false);

        } else {
            iconView.setVisibility(View.GONE);
        }

        iconView.getParent().requestLayout();
    }

    public void setRightIcon(int resId) {
        BkImageView iconView = rightView.getImage();

        // A resource id of 0 hides the image. Otherwise the image also gets the shared listener,
        // so its taps produce events that isRightImageEvent matches.
        if (resId != 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(View.VISIBLE);
            iconView.setFocusable(false);
            iconView.setFocusableInTouchMode(false);
            iconView.setOnClickListener(clickListener);

        } else {
            iconView.setVisibility(View.GONE);
        }

        iconView.getParent().requestLayout();
    }

    public void setRightText(CharSequence rightText) {
        BkTextView bkTextView = rightView.getText();
        bkTextView.setText(rightText);

        bkTextView.getParent().requestLayout();
    }

    public void setRightTextColorRes(int colorRes) {
        final BkTextView bkTextView = rightView.getText();

        bkTextView.setTextColor(getContext().getResources().getColor(colorRes));

        bkTextView.getParent().requestLayout();
    }

    public void setSecondaryText(CharSequence text) {
        if (secondaryText != null) {
            // Null hides the view but leaves its old text in place.
            if (text != null) {
                secondaryText.setText(text);
                secondaryText.setVisibility(View.VISIBLE);

            } else {
                secondaryText.setVisibility(View.GONE);
            }
        }
    }

    public void setSecondaryTextColorRes(int colorRes) {
        if (secondaryText != null)
            secondaryText.setTextColor(bkContext.getResources().getColor(colorRes));
    }

    public void addCaption(int captionResId, String captionContent) {
        CaptionView c = new CaptionView(bkContext);
        c.setCaption(captionResId, captionContent);
        LinearLayout l = rightView.getCaptionLayout();

        // Captions build up with each call. Only RightViewHolder.clear, reached through refresh or
        // clearRightView, removes them.
        l.addView(c);

        l.getParent().requestLayout();
    }

    /**
     * Called from the constructor before the other view fields are assigned, so an override must
     * not use them. An override may return a holder built over a different frame.
     */
    protected RightViewHolder createRightView(View view) {
        FrameLayout frameLayout = view.findViewById(R.id.right_view_frame);
        return new RightViewHolder(frameLayout);
    }

    public boolean isRightImageButtonEvent(SectionEvent e) {
        // Each of these checks compares the event position with a right-side view id and requires
        // a click. The shared listener puts the tapped view's id into that position.
        return (e.getPosition() == R.id.right_image_button) && e.isClick();
    }

    public boolean isRightCheckBoxEvent(SectionEvent e) {
        return (e.getPosition() == R.id.right_checkbox) && e.isClick();
    }

    public boolean isRightImageEvent(SectionEvent e) {
        return (e.getPosition() == R.id.right_image) && e.isClick();
    }

    public void setRightIconAndText(int resId, String text) {
        // Delegates to setRightTextWithIcon, so the icon is drawn after the text.
        setRightTextWithIcon(resId, text);
    }

    /** A tap on the right image button, which deletes the row's entry. */
    public boolean isRightDeleteEvent(SectionEvent e) {
        return isRightImageButtonEvent(e);
    }

    /** A tap on the row itself, which opens its details. */
    public boolean isDetailEvent(SectionEvent e) {
        return isSelectEvent(e);
    }

    /** True for taps on the row or on its right button. */
    public boolean handlesEvent(SectionEvent e) {
        // isSelectEvent is inherited, and the row tap it matches is combined here with the right
        // button check.
        return isSelectEvent(e) || isRightImageButtonEvent(e);
    }

    public void clearRightView() {
        // Hides the right children and drops their captions without touching the row's other
        // views.
        rightView.clear();
    }

    public void setPrimaryText(int resId) {
        setPrimaryText(bkContext.getString(resId));
    }

    public void setSecondaryText(int resId) {
        // Resolves the string resource and passes it through the CharSequence overload, which
        // shows secondaryText when that view exists.
        setSecondaryText(bkContext.getString(resId));
    }
}
