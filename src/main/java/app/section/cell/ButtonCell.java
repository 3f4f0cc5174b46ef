/*
 * Extends the primary cell so its texts are centered and the middle area shows either the text
 * layout or a single centered icon, never both at once. showIcon and showText flip those two views
 * between VISIBLE and GONE; setCenteredIcon selects the icon, and each setPrimaryText overload
 * switches back to text after delegating. The right-side setters for action icons, check boxes and
 * buttons have empty bodies, so a button cell ignores them, while setEnabled and
 * setRightIconEnabled still reach the right view.
 */
package app.section.cell;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.util.Set;

/**
 * The ButtonCell is similar to the PrimaryCell, however the default behaviour of a button is
 * centered column layout.
 * 
 * The ButtonCell can also display an information text. For it simply call
 * setSecondaryText.
 */
public class ButtonCell extends PrimaryCell {

    private final ImageView centerIcon;
    private final ViewGroup centerLayout;

    public ButtonCell(BkActivity context, View view) {
        super(context, view);
        centerIcon = (ImageView) view.findViewById(R.id.cell_button_image);
        centerLayout = (ViewGroup) view.findViewById(R.id.cell_button_center_layout);

        // Centering happens at construction, so every cell starts centered; leftAlign must be
        // called afterwards to change that.
        this.centerAlign();
    }

    private void showIcon() {
        centerLayout.setVisibility(View.GONE);
        centerIcon.setVisibility(View.VISIBLE);
    }

    private void showText() {
        centerLayout.setVisibility(View.VISIBLE);
        centerIcon.setVisibility(View.GONE);
    }

    public void centerAlign() {
        primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        // The secondary text view may be absent, so it is read into a local and checked for null
        // before its gravity is set.
        TextView secondaryText = this.secondaryText;
        if (secondaryText != null) {
            secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public void leftAlign() {
        primaryText.setGravity(Gravity.START);
        TextView secondaryText = this.secondaryText;
        if (secondaryText != null) {
            secondaryText.setGravity(Gravity.START);
        }
    }

    public void setCenteredIcon(int resourceId) {
        this.showIcon();
        centerIcon.setImageResource(resourceId);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the base behaviour, the left image, primary text and right view are each toggled
        // so they draw in their enabled or disabled state.
        this.leftImage.setEnabled(enabled);
        this.primaryText.setEnabled(enabled);
        this.rightView.setEnabledState(enabled);
    }

    @Override
    public void setPrimaryText(CharSequence text) {
        super.setPrimaryText(text);
        this.showText();
    }

    public void setRightIconEnabled(boolean enabled) {
        this.rightView.setEnabledState(enabled);
    }

    @Override
    public void setRightActionIcon(int resourceId) {
    }

    @Override
    public void setRightCheckBox(Set habitatsToUpdate, int selected, boolean multiSelect) {
    }

    @Override
    public void setRightImageButton(int resourceId, int fixedId) {
    }

    @Override
    public void setRightTextAndButton(CharSequence text, int resourceId, int fixedId) {
    }

    @Override
    public void setPrimaryText(int resourceId) {
        super.setPrimaryText(resourceId);
        this.showText();
    }

}
