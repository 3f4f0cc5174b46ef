/*
 * Manages the right-hand views of a row, inflated into a given frame: an image button, a text
 * button, a text, an image, a caption list and a checkbox. Each getter makes both the frame and
 * its child visible before returning it, so fetching a view to fill it also shows it. clear hides
 * every child and empties the text and captions, but leaves the frame's own visibility unchanged.
 * setEnabled passes the enabled state only to children that are visible at that moment.
 */
package app.section.cell;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.BkImageButton;
import com.dorrefen.bk.ui.view.basic.BkImageView;
import com.dorrefen.bk.ui.view.basic.BkTextButton;
import com.dorrefen.bk.ui.view.basic.BkTextView;

public class RightViewHolder {
    private final ViewGroup rootView;
    private BkImageButton rightImageButton;
    /**
     * No getter returns this button. It is only given a typeface, hidden by clear and toggled by
     * setEnabled.
     */
    private BkTextButton rightTextButton;
    private BkTextView rightText;
    private BkImageView rightImage;
    private LinearLayout captionLayout;
    private BkCheckBox rightCheckBox;

    public RightViewHolder(ViewGroup rootView) {
        this.rootView = rootView;
        // Inflated with attach set to true, so the right layout becomes a child of rootView. The
        // views are then looked up under rootView.
        LayoutInflater.from(rootView.getContext()).inflate(R.layout.section_cell_right, rootView, true);

        bindViews(rootView);
        applyTypeface(rootView.getContext());
    }

    private void bindViews(View view) {
        rightImageButton = view.findViewById(R.id.right_image_button);
        rightTextButton = view.findViewById(R.id.right_text_button);
        rightText = view.findViewById(R.id.right_text);
        rightImage = view.findViewById(R.id.right_image);
        captionLayout = view.findViewById(R.id.right_caption_layout);
        rightCheckBox = view.findViewById(R.id.right_checkbox);
    }

    private void applyTypeface(Context context) {
        BkContext bkContext = BkContext.from(context);
        // Without a BkContext, the two text views keep the typeface from the layout.
        if (bkContext != null) {
            Typeface typeface = bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.SECONDARY);
            rightTextButton.setTypeface(typeface);
            rightText.setTypeface(typeface);
        }
    }

    public LinearLayout getCaptionLayout() {
        // Showing the frame as well as the child means a child fetched after the frame was hidden
        // still appears.
        rootView.setVisibility(View.VISIBLE);
        captionLayout.setVisibility(View.VISIBLE);
        return captionLayout;
    }

    public BkCheckBox getCheckBox() {
        rootView.setVisibility(View.VISIBLE);
        rightCheckBox.setVisibility(View.VISIBLE);
        return rightCheckBox;
    }

    public BkImageButton getImageButton() {
        rootView.setVisibility(View.VISIBLE);
        rightImageButton.setVisibility(View.VISIBLE);
        return rightImageButton;
    }

    public BkImageView getImage() {
        rootView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        return rightImage;
    }

    public BkTextView getText() {
        rootView.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        return rightText;
    }

    public void clear() {
        rightImageButton.setVisibility(View.GONE);
        rightTextButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightText.setText("");
        rightImage.setVisibility(View.GONE);
        // Caption views added by callers are removed, not just hidden, so a rebound row starts
        // with none.
        captionLayout.removeAllViews();
        captionLayout.setVisibility(View.GONE);
        // The frame itself stays visible after this; only its children are hidden.
        rightCheckBox.setVisibility(View.GONE);
    }

    public void setEnabledState(boolean enabled) {
        // Same as setEnabled.
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        // Hidden children are skipped, so a child shown later keeps whatever state it had. For
        // example, right after clear every child is hidden and this call changes nothing.
        if (rightImageButton.getVisibility() == View.VISIBLE)
            rightImageButton.setEnabled(enabled);
        if (rightTextButton.getVisibility() == View.VISIBLE)
            rightTextButton.setEnabled(enabled);
        if (rightCheckBox.getVisibility() == View.VISIBLE)
            rightCheckBox.setEnabled(enabled);
        if (rightText.getVisibility() == View.VISIBLE)
            rightText.setEnabled(enabled);
        if (rightImage.getVisibility() == View.VISIBLE)
            rightImage.setEnabled(enabled);
        if (captionLayout.getVisibility() == View.VISIBLE)
            captionLayout.setEnabled(enabled);
    }
}
