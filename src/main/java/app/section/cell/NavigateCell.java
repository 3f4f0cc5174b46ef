/*
 * A row with a title and two text buttons. Both buttons share one click listener, which turns a
 * tap on an enabled button into a click event carrying the button's view id and item id.
 * isLeftActionEvent and isRightActionEvent match events on those ids. refresh blanks the title and
 * hides both buttons, so each bind must show the buttons it needs again.
 */
package app.section.cell;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.ScaledTextView;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkTextButton;

/**
 * Cell with a primary text and two text based action buttons.
 */
public class NavigateCell extends InteractiveCell {

    private final ScaledTextView primaryText;
    private final BkTextButton leftAction;
    private final BkTextButton rightAction;

    public NavigateCell(BkActivity activity, View itemView) {
        super(activity, itemView);
        primaryText = itemView.findViewById(R.id.primary_text);
        leftAction = itemView.findViewById(R.id.left_action);
        rightAction = itemView.findViewById(R.id.right_action);

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are dropped when no section listener is set or the button is disabled. The
                // cast below holds because only the two text buttons get this listener.
                if (sectionListener != null && v.isEnabled()) {
                    sectionListener.onSectionEvent(new SectionEvent(section, NavigateCell.this, sectionItem, v.getId(), SectionEvent.TYPE.CLICK, false, ((BkTextButton) v).getItemId()));
                }
            }
        };

        leftAction.setOnClickListener(clickListener);
        rightAction.setOnClickListener(clickListener);
        primaryText.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.PRIMARY));
    }

    @Override
    protected void refresh() {
        primaryText.setText("");
        leftAction.setVisibility(View.GONE);
        rightAction.setVisibility(View.GONE);
    }

    public boolean isLeftActionEvent(SectionEvent event) {
        // Compares the event position with the left button's view id, which the shared listener
        // put there, and also requires a click.
        return (event.getPosition() == R.id.left_action) && event.isClick();
    }

    public boolean isRightActionEvent(SectionEvent event) {
        return (event.getPosition() == R.id.right_action) && event.isClick();
    }

    /**
     * This only shows or hides the button and never changes its enabled state. A hidden button
     * receives no taps.
     */
    public void setLeftActionEnabled(boolean enabled) {
        leftAction.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setPrimaryText(CharSequence text) {
        // Null leaves the previous text in place, which is empty right after refresh.
        if (text != null)
            primaryText.setText(text);
    }

    public void setPrimaryTextColorRes(int colorRes) {
        primaryText.setTextColor(bkContext.getResources().getColor(colorRes));
    }

    public void setRightActionEnabled(boolean enabled) {
        rightAction.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the string resource and sets it through the CharSequence overload.
     */
    public void setPrimaryText(int resId) {
        setPrimaryText(bkContext.getString(resId));
    }
}
