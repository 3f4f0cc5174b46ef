/*
 * Binds one row of a sectioned list to a single inflated layout. The layout holds primary,
 * secondary and description texts, left and right icons, an image button, a checkbox, two text
 * buttons, two editors and caption rows. Taps, checkbox changes, edits and editor submits become
 * SectionEvent objects sent to sectionListener. refresh resets every part to hidden or default so
 * a reused cell starts blank, and the setX methods then reveal the parts a row needs. Most
 * right-side setters call hideRightViews first, so the last one called decides what shows on the
 * right. Text and caption changes re-run updatePrimaryLayout, which swaps primaryText between two
 * stored layout param sets.
 */
package app.ui.section;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.FlowLayout;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.CaptionView;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.BkEditText;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextButton;
import com.dorrefen.bk.ui.view.basic.Updatable;

import sectionlist.ValueHolder;

import java.util.Set;

public class SectionCellView extends BaseSectionCell {

    private final BkImageView poster;
    private final FlowLayout itemSection;
    private final ImageView leftIcon;
    private final ScaledTextView primaryText;
    private final ScaledTextView secondaryText;
    private final BkCheckBox rightCheckBox;
    private final TextView rightText;
    private final BkEditText rightTextEdit;
    private final BkEditText multiLineTextEdit;
    private final ImageView rightIcon;
    private final BkImageButton rightImageButton;
    private final TextView descriptionText;
    private final BkTextButton leftTextButton;
    private final BkTextButton rightTextButton;
    private final BkImageView centeredImage;
    private final LinearLayout rightCaptionLayout;
    private final FlowLayout bottomCaptionSection;

    /**
     * Layout params the inflated layout gave primaryText, restored whenever description, secondary
     * text or the caption row is showing.
     */
    private final RelativeLayout.LayoutParams primaryTextNormalParams;
    /**
     * Built in the constructor to sit between the left and right layers and centre vertically;
     * used while primaryText is the only visible text.
     */
    private final RelativeLayout.LayoutParams primaryTextCenteredParams;

    /**
     * Forwards checkbox changes as a CLICK event carrying the new checked state and the checkbox
     * id; refresh detaches it and setCheckboxSelection attaches it again.
     */
    private final SelectionCallback selectionCallback;

    /**
     * Sends a TEXT_SUBMIT event tagged with the multi-line editor's id; it is attached only by
     * setMultiTextEditSubmit(true).
     */
    private final Updatable submitListener = new Updatable() {
        public void update() {
            if (SectionCellView.this.sectionListener != null) {
                SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section, 
                    SectionCellView.this, SectionCellView.this.sectionItem, SectionCellView.this.multiLineTextEdit.getId(),
                    SectionEvent.TYPE.TEXT_SUBMIT, false));
            }
        }
    };

    /**
     * On each edit, stores the new text in the item's ValueHolder, then reports TEXT_CHANGE with
     * the multi-line editor's id. setMultiTextEditValue attaches it and refresh removes it, so a
     * reused cell does not write into the previous item's holder.
     */
    private final TextWatcher multiLineWatcher = new SearchTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A payload that is not a Pair, or whose first element is not a ValueHolder, is not
            // written to, but the event below is still sent.
            if (SectionCellView.this.sectionItem != null && SectionCellView.this.sectionItem.getPayload() instanceof Pair<?, ?>) {
                Pair<?, ?> pair = ((Pair<?, ?>) SectionCellView.this.sectionItem.getPayload());
                if (pair.first instanceof ValueHolder) {
                    ((ValueHolder) pair.first).setValue(s);
                }
            }
            if (SectionCellView.this.sectionListener != null) {
                SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section,
                    SectionCellView.this, SectionCellView.this.sectionItem, SectionCellView.this.multiLineTextEdit.getId(), 
                    SectionEvent.TYPE.TEXT_CHANGE));
            }
        }
    };

    /**
     * Same flow as multiLineWatcher but reports rightTextEdit's id; refresh removes it along with
     * the other watcher.
     */
    private final TextWatcher rightTextWatcher = new SearchTextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (SectionCellView.this.sectionItem != null && SectionCellView.this.sectionItem.getPayload() instanceof Pair<?, ?>) {
                Pair<?, ?> pair = ((Pair<?, ?>) SectionCellView.this.sectionItem.getPayload());
                if (pair.first instanceof ValueHolder) {
                    ((ValueHolder) pair.first).setValue(s);
                }
            }
            if (SectionCellView.this.sectionListener != null) {
                SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section,
                    SectionCellView.this, SectionCellView.this.sectionItem, SectionCellView.this.rightTextEdit.getId(), 
                    SectionEvent.TYPE.TEXT_CHANGE));
            }
        }
    };

    /**
     * Delegates with no attributes, for creating the cell from code.
     */
    public SectionCellView(final BkActivity context) {
        this(context, null);
    }

    public SectionCellView(final BkActivity context, final AttributeSet attribSet) {
        super(context, attribSet);

        selectionCallback = new SelectionCallback() {

            public void onSelectionChanged(boolean isChecked) {
                if (SectionCellView.this.sectionListener != null) {
                    SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section, SectionCellView.this, SectionCellView.this.sectionItem, 
                        SectionCellView.this.rightCheckBox.getId(), SectionEvent.TYPE.CLICK, isChecked));
                }
            }
        };

        // Inflate the view from the layout resource.
        LayoutInflater inflater = LayoutInflater.from(bkContext);
        // With this cell as root, inflate attaches the layout and returns the cell itself, so
        // every view.findViewById below searches the cell's own tree.
        View view = inflater.inflate(R.layout.section_cell_view, this);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.item_min_height));
		// The cell takes no focus in either mode; the icons, buttons and checkbox below are also
		// made unfocusable when they are shown.
		setFocusable(false);
		setFocusableInTouchMode(false);

        // Shared by the right icon, the right image button and both text buttons. Disabled views
        // send nothing. The view id goes in the event's position slot, which the isXEvent checks
        // compare against, and image and text buttons also add their item id.
        View.OnClickListener subClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if (SectionCellView.this.sectionListener != null && v.isEnabled()) {
                    if (v instanceof BkImageButton) {
                        SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section, SectionCellView.this, SectionCellView.this.sectionItem, 
                            v.getId(), SectionEvent.TYPE.CLICK, false, ((BkImageButton) v).getItemId()));
                    }
                    else if (v instanceof BkTextButton) {
                        SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section, SectionCellView.this, SectionCellView.this.sectionItem, 
                            v.getId(), SectionEvent.TYPE.CLICK, false, ((BkTextButton) v).getItemId()));
                    }
                    else {
                        SectionCellView.this.sectionListener.onSectionEvent(new SectionEvent(SectionCellView.this.section, SectionCellView.this, SectionCellView.this.sectionItem, 
                            v.getId(), SectionEvent.TYPE.CLICK, false));
                    }
                }
            }
        };

        // Get the references to all controls here.
        descriptionText = (TextView) view.findViewById(R.id.description_text);
        itemSection = (FlowLayout) view.findViewById(R.id.item_section);
        primaryText = (ScaledTextView) view.findViewById(R.id.primary_text);
        centeredImage = (BkImageView) view.findViewById(R.id.centered_image);
        // Both layers are fetched only as anchors for the centred primary text params.
        View leftLayer = (RelativeLayout) view.findViewById(R.id.left_layer);
        RelativeLayout rightLayer = (RelativeLayout) view.findViewById(R.id.right_layer);
        secondaryText = (ScaledTextView) view.findViewById(R.id.secondary_text);
        rightIcon = (ImageView) view.findViewById(R.id.right_icon);
        rightIcon.setOnClickListener(subClickListener);
        rightImageButton = (BkImageButton) view.findViewById(R.id.right_image_button);
        rightImageButton.setOnClickListener(subClickListener);
        leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        rightCheckBox = (BkCheckBox) view.findViewById(R.id.right_checkbox);
        rightCheckBox.setSelectionListener(selectionCallback);
        rightText = (TextView) view.findViewById(R.id.right_text);
        rightTextEdit = (BkEditText) view.findViewById(R.id.right_text_edit);
        rightTextEdit.setOnSubmitListener(null);
        multiLineTextEdit = (BkEditText) view.findViewById(R.id.multi_line_text_edit);
        multiLineTextEdit.setOnSubmitListener(null);
        rightCaptionLayout = (LinearLayout) view.findViewById(R.id.right_caption_layout);
        bottomCaptionSection = (FlowLayout) view.findViewById(R.id.bottom_caption_section);
        leftTextButton = (BkTextButton) view.findViewById(R.id.left_text_action);
        leftTextButton.setOnClickListener(subClickListener);
        rightTextButton = (BkTextButton) view.findViewById(R.id.right_text_button);
        rightTextButton.setOnClickListener(subClickListener);

        // Read after inflation, so it holds the rules from the layout file.
        primaryTextNormalParams = (RelativeLayout.LayoutParams) primaryText.getLayoutParams();
        primaryTextCenteredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Setting LEFT_OF/RIGHT_OF and START_OF/END_OF together keeps the placement right in both
        // left-to-right and right-to-left layouts.
        primaryTextCenteredParams.addRule(RelativeLayout.LEFT_OF, rightLayer.getId());
        primaryTextCenteredParams.addRule(RelativeLayout.RIGHT_OF, leftLayer.getId());
        primaryTextCenteredParams.addRule(RelativeLayout.START_OF, rightLayer.getId());
        primaryTextCenteredParams.addRule(RelativeLayout.END_OF, leftLayer.getId());
        primaryTextCenteredParams.addRule(RelativeLayout.CENTER_VERTICAL);

        poster = (BkImageView) view.findViewById(R.id.poster);

        applyTypefaces();
    }

    // Centers the primary text vertically when no other text or caption is shown.
    private void updatePrimaryLayout() {
        // Example: after refresh all three are GONE, so the centred params apply; addCaption then
        // makes itemSection VISIBLE and the normal params return. bottomCaptionSection and the
        // right-side views are not checked.
        if (descriptionText.getVisibility() == View.GONE && secondaryText.getVisibility() == View.GONE
            && itemSection.getVisibility() == View.GONE) {
            primaryText.setLayoutParams(primaryTextCenteredParams);
        }
        else {
            primaryText.setLayoutParams(primaryTextNormalParams);
        }
    }

    private void clearItemSection() {
        itemSection.removeAllViews();
    }

    private void clearBottomCaptions() {
        bottomCaptionSection.removeAllViews();
    }

    /**
     * Primary text uses the PRIMARY face, the description CONTINUOUS, and every other text view
     * and editor shares one SECONDARY face.
     */
    private void applyTypefaces() {
        TypefaceManager tfManager = bkContext.getTypefaceManager();
        Typeface secondaryTf = tfManager.getTypeface(TypefaceManager.FontType.SECONDARY);
        primaryText.setTypeface(tfManager.getTypeface(TypefaceManager.FontType.PRIMARY));
        descriptionText.setTypeface(tfManager.getTypeface(TypefaceManager.FontType.CONTINUOUS));
        secondaryText.setTypeface(secondaryTf);
        rightText.setTypeface(secondaryTf);
        rightTextEdit.setTypeface(secondaryTf);
        leftTextButton.setTypeface(secondaryTf);
        rightTextButton.setTypeface(secondaryTf);
        multiLineTextEdit.setTypeface(secondaryTf);
    }

    /**
     * Resets a reused cell: hides each optional part, detaches both text watchers and the checkbox
     * listener, empties the caption containers, and restores default colour, gravity, icon size,
     * input filters and editor height, so a row's setters start from a blank cell.
     */
    @Override
    protected void refresh() {
        secondaryText.setVisibility(View.GONE);
        primaryText.setVisibility(View.GONE);
        centeredImage.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        // Reapplies the paragraph style's colour and size each time, overriding any change left
        // from the previous row.
        descriptionText.setTextAppearance(getContext(), R.style.text_paragraph);
        itemSection.setVisibility(View.GONE);
        bottomCaptionSection.setVisibility(View.GONE);

        // Right text goes back to the default blue until setRightTextColorRes picks another.
        setRightTextColorRes(R.color.text_blue);
        rightTextEdit.reset();
        setMultiTextEditSubmit(false);
        rightTextEdit.removeTextChangedListener(rightTextWatcher);

        // Resets both texts to START gravity; it also lays out primaryText, which by now is hidden
        // along with the description and secondary text.
        setButtonMode(false);
        updatePrimaryLayout();

        // Resource 0 clears and hides the left icon.
        setLeftIcon(0);

        clearItemSection();
        clearBottomCaptions();

        clearRightCaptions();
        hideRightViews();

        // With no map and no listener, checkbox changes on this cell send no event until
        // setCheckboxSelection runs.
        rightCheckBox.setSelectionMap(null);
        rightCheckBox.setSelectionListener(null);
        // Returns the right icon to wrap-content in both dimensions, undoing any size set on it
        // for an earlier row.
        ViewGroup.LayoutParams params = rightIcon.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rightIcon.setLayoutParams(params);
        bottomCaptionSection.setVisibility(View.GONE);
        leftTextButton.setVisibility(View.GONE);
        poster.setVisibility(View.GONE);
        multiLineTextEdit.reset();
        multiLineTextEdit.removeTextChangedListener(multiLineWatcher);
        // An empty filter array drops any length or character limits set for an earlier row.
        multiLineTextEdit.setFilters(new InputFilter[0]);
        multiLineTextEdit.setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.text_edit_height));

        // Re-enables the cell and the child parts setEnabled cascades to, undoing an earlier
        // setEnabled(false) or setPartEnabled on them.
        setEnabled(true);
    }

    /**
     * Adds one entry to the caption row under the texts. Entries pile up until refresh clears
     * them, and each call re-runs updatePrimaryLayout because the row becoming visible moves
     * primaryText out of its centred position.
     */
    public void addCaption(int iconId, CharSequence captionValue) {
        // equals only matches an empty String, so an empty CharSequence of another type, such as a
        // Spannable, still takes the caption branch.
        if (captionValue != null && !"".equals(captionValue)) {
            CaptionView caption = new CaptionView(getContext());
            caption.setCaption(iconId, captionValue, 0);
            itemSection.addView(caption);
        }
        else {
            // No caption text: the icon is shown alone, at least icon_min_size wide and high.
            BkImageView imageView = new BkImageView(getContext());
            int itemMinSide = getContext().getResources().getDimensionPixelSize(R.dimen.icon_min_size);
            imageView.setMinimumWidth(itemMinSide);
            imageView.setMinimumHeight(itemMinSide);
            imageView.setImageResource(iconId);
            itemSection.addView(imageView);
        }

        itemSection.setVisibility(View.VISIBLE);

        updatePrimaryLayout();
    }

    /**
     * Reads the live editor text rather than the ValueHolder copy kept by multiLineWatcher.
     */
    public String getMultiLineTextEditValue() {
        return multiLineTextEdit.getText().toString();
    }

    public void clearRightCaptions() {
        rightCaptionLayout.removeAllViews();
    }

    /**
     * Hides the six right-side controls without clearing their content; rightCaptionLayout and
     * centeredImage are left as they are.
     */
    public void hideRightViews() {
        rightIcon.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.GONE);
        rightCheckBox.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightTextEdit.setVisibility(View.GONE);
        rightTextButton.setVisibility(View.GONE);
    }

    /**
     * A click on the cell itself matches when the event's position holds this cell's id; the
     * checks below compare the position against a child view id and the event kind.
     */
    public boolean isSelfEvent(SectionEvent event) {
        return event.getPosition() == getId() && event.isClick();
    }

    /**
     * Matches only TEXT_SUBMIT from submitListener, not the TEXT_CHANGE events that
     * multiLineWatcher sends on every keystroke.
     */
    public boolean isMultiLineTextEvent(SectionEvent event) {
        return event.getPosition() == R.id.multi_line_text_edit && event.isTextSubmit();
    }

    public boolean isRightImageButtonEvent(SectionEvent event) {
        return event.getPosition() == R.id.right_image_button && event.isClick();
    }

    /**
     * Matches the CLICK built by selectionCallback; the checked state travels in the event's
     * boolean.
     */
    public boolean isRightCheckboxEvent(SectionEvent event) {
        return event.getPosition() == R.id.right_checkbox && event.isClick();
    }

    public boolean isRightIconEvent(SectionEvent event) {
        return event.getPosition() == R.id.right_icon && event.isClick();
    }

    /**
     * Enable/disable a specific part of the cell.
     */
    public void setPartEnabled(boolean enabled, int viewId) {
        // Ids not listed, such as the text buttons, right text or item section, are ignored.
        if (viewId == R.id.right_icon) {
            rightIcon.setEnabled(enabled);
        }
        else if (viewId == R.id.left_icon) {
            leftIcon.setEnabled(enabled);
        }
        else if (viewId == R.id.primary_text) {
            primaryText.setEnabled(enabled);
        }
        else if (viewId == R.id.secondary_text) {
            secondaryText.setEnabled(enabled);
        }
        else if (viewId == R.id.description_text) {
            descriptionText.setEnabled(enabled);
        }
        else if (viewId == R.id.right_text_edit) {
            rightTextEdit.setEnabled(enabled);
        }
        else if (viewId == R.id.right_checkbox) {
            rightCheckBox.setEnabled(enabled);
        }
        else if (viewId == R.id.right_image_button) {
            rightImageButton.setEnabled(enabled);
        }
        else if (viewId == R.id.centered_image) {
            centeredImage.setEnabled(enabled);
        }
        else if (viewId == R.id.multi_line_text_edit) {
            multiLineTextEdit.setEnabled(enabled);
        }
    }

    /**
     * Resolves the string through the activity, then follows the CharSequence overload.
     */
    public void setPrimaryText(int primaryTextValueId) {
        setPrimaryText(bkContext.getString(primaryTextValueId));
    }

    /**
     * Null leaves the cell unchanged. Showing primary text hides the description, the reverse of
     * setDescriptionText, so the later of the two calls decides which shows.
     */
    public void setPrimaryText(CharSequence text) {
        if (text != null) {
            primaryText.setText(text);
            primaryText.setVisibility(View.VISIBLE);
            updatePrimaryLayout();
            descriptionText.setVisibility(View.GONE);
        }
    }

    public void setPrimaryTextColorRes(int colorResId) {
        primaryText.setTextColor(getContext().getResources().getColor(colorResId));
    }

    public void setSecondaryText(int secondaryTextValueId) {
        setSecondaryText(bkContext.getString(secondaryTextValueId));
    }

    /**
     * Same rules as setPrimaryText: null is ignored and a non-null value hides the description.
     */
    public void setSecondaryText(CharSequence text) {
        if (text != null) {
            secondaryText.setText(text);
            secondaryText.setVisibility(View.VISIBLE);
            updatePrimaryLayout();
            descriptionText.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever the right side showed with the image button; buttonItemEvent comes back as
     * the item id of its click event through subClickListener.
     */
    public void setRightButton(int buttonStyle, int buttonItemEvent) {
        hideRightViews();
        rightImageButton.setImageResource(buttonStyle);
        rightImageButton.setItemId(buttonItemEvent);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setFocusable(false);
        rightImageButton.setFocusableInTouchMode(false);
    }

    /**
     * Changes only text gravity: true centres primary and secondary text, false aligns both to the
     * start edge.
     */
    public void setButtonMode(boolean onOff) {
        updatePrimaryLayout();
        if (onOff) {
            primaryText.setGravity(Gravity.CENTER);
            secondaryText.setGravity(Gravity.CENTER);
        }
        else {
            primaryText.setGravity(Gravity.START);
            secondaryText.setGravity(Gravity.START);
        }
    }

    /**
     * Clears the right side even for id 0; in that case the centred image keeps whatever image and
     * visibility it already had.
     */
    public void setCenteredIcon(int centeredIconResourceId) {
        hideRightViews();
        if (centeredIconResourceId != 0) {
            centeredImage.setImageResource(centeredIconResourceId);
            centeredImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the text area to description mode, hiding primary and secondary text and reapplying
     * the continuous typeface on each call. Null changes nothing.
     */
    public void setDescriptionText(CharSequence value) {
        if (value != null) {
            descriptionText.setText(value);
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.CONTINUOUS));
            primaryText.setVisibility(View.GONE);
            secondaryText.setVisibility(View.GONE);
            updatePrimaryLayout();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        leftIcon.setEnabled(enabled);
        primaryText.setEnabled(enabled);
        secondaryText.setEnabled(enabled);
        centeredImage.setEnabled(enabled);
        multiLineTextEdit.setEnabled(enabled);
        descriptionText.setEnabled(enabled);
        // ViewGroup.setEnabled sets only the container, not the caption views already added inside
        // it.
        itemSection.setEnabled(enabled);
        bottomCaptionSection.setEnabled(enabled);
        rightTextEdit.setEnabled(enabled);
        rightCheckBox.setEnabled(enabled);
        rightIcon.setEnabled(enabled);
        rightImageButton.setEnabled(enabled);
        leftTextButton.setEnabled(enabled);
        rightTextButton.setEnabled(enabled);
    }

    /**
     * Resource 0 clears the image and hides the icon; any other id shows it.
     */
    public void setLeftIcon(int leftIconResourceId) {
        leftIcon.setImageResource(leftIconResourceId);
        if (leftIconResourceId != 0) {
            leftIcon.setVisibility(View.VISIBLE);
        }
        else {
            leftIcon.setVisibility(View.GONE);
        }
        leftIcon.setFocusable(false);
        leftIcon.setFocusableInTouchMode(false);
    }

    public void setMultiTextEditHint(int hintTextId) {
        multiLineTextEdit.setHint(bkContext.getString(hintTextId));
    }

    /**
     * Only true has an effect: it turns on the editor's submit action and attaches submitListener,
     * while false leaves any earlier setting in place.
     */
    public void setMultiTextEditSubmit(boolean visibility) {
        if (visibility) {
            multiLineTextEdit.enableSubmit();
            multiLineTextEdit.setOnSubmitListener(submitListener);
        }
    }

    public void setMultiTextEditValue(CharSequence text) {
        // The text passes through the activity's text formatter before it is shown.
        multiLineTextEdit.setTextValue(bkContext.getTextFormatter().format(text));
        // Attached after the value is set, so loading the value neither writes back to the
        // ValueHolder nor sends TEXT_CHANGE. Calling this twice without refresh in between adds
        // the watcher twice, so each edit then fires twice.
        multiLineTextEdit.addTextChangedListener(multiLineWatcher);
        multiLineTextEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Watchers added here are kept alongside multiLineWatcher; refresh removes only
     * multiLineWatcher.
     */
    public void setMultiTextEditWatcher(TextWatcher textWatcher) {
        multiLineTextEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the poster; refresh hides it again.
     */
    public void setPoster(int resourceId) {
        poster.setImageResource(resourceId);
        poster.setVisibility(View.VISIBLE);
    }

    /**
     * Touches only the image button, the same as setPartEnabled with R.id.right_image_button.
     */
    public void setRightActionEnabled(boolean enabled) {
        rightImageButton.setEnabled(enabled);
    }

    /**
     * Like setCenteredIcon, clears the right side first and leaves it empty for id 0.
     */
    public void setRightIcon(int rightIconResourceId) {
        hideRightViews();
        if (rightIconResourceId != 0) {
            rightIcon.setImageResource(rightIconResourceId);
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setFocusable(false);
            rightIcon.setFocusableInTouchMode(false);
        }
    }

    public void setRightText(CharSequence text) {
        hideRightViews();
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }

    public void setRightTextColorRes(int colorRes) {
        rightText.setTextColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * The listener is cleared while the selection map is replaced, then added back. The checkbox
     * ends up visible only when enabled.
     */
    public void setCheckboxSelection(Set selectionMap, int checkboxId, boolean enabled) {
        hideRightViews();
        rightCheckBox.setSelectionMap(null);
        rightCheckBox.setSelectionListener(null);
        if (enabled) {
            rightCheckBox.setEnabled(true);
            rightCheckBox.setVisibility(View.VISIBLE);
        }
        else {
            rightCheckBox.setVisibility(View.GONE);
        }
        rightCheckBox.setSelectionMap(selectionMap);
        rightCheckBox.setItemId(checkboxId);
        rightCheckBox.setSelectionListener(selectionCallback);
        rightCheckBox.setVisibility(enabled ? View.VISIBLE : View.GONE);
        rightCheckBox.setFocusable(false);
        rightCheckBox.setFocusableInTouchMode(false);
    }

    /**
     * Shows icon and text together; unlike setRightIcon, id 0 still makes the icon visible.
     */
    public void setRightIconWithText(int iconId, CharSequence captionValue) {
        hideRightViews();
        rightIcon.setImageResource(iconId);
        rightIcon.setVisibility(View.VISIBLE);
        rightText.setText(captionValue);
        rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the editor and requests focus without changing its text, watchers or submit setting.
     */
    public void showMultiLineEditor() {
        multiLineTextEdit.setVisibility(View.VISIBLE);
        multiLineTextEdit.focus();
    }

    /**
     * Puts the right text next to an image button whose clicks carry itemEvent as their item id.
     */
    public void setRightTextWithButton(CharSequence captionValue, int iconId, int itemEvent) {
        hideRightViews();
        rightText.setText(captionValue);
        rightText.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(iconId);
        rightImageButton.setItemId(itemEvent);
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setFocusable(false);
        rightImageButton.setFocusableInTouchMode(false);
    }
}
