package com.dorrefen.bk.view.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;

/**
 * The ids label, bottomtext and icon must come from a layout that a subclass inflates; this class
 * inflates none and looks each view up again on every call.
 */
public class DoubleLineTextItem extends SimpleItem {
    protected TextView label;
    protected TextView bottomlabel;
    protected ImageView icon;
    
    /**
     * @param context the selected context
     * @param attributes the selected attributeset
     */
    public DoubleLineTextItem(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    /**
     * @param context the selected context
     */
    public DoubleLineTextItem(Context context) {
        this(context, null);
    }
    
    /**
     * set top textview
     * @param top the toptext to display
     * @param bottom the bottom-text to display
     */
    public void setLabel(String top, String bottom) {
        label = (TextView) findViewById(R.id.label);
        label.setText(top);
        // Long top text is cut with an ellipsis at the end instead of wrapping.
        label.setEllipsize(TextUtils.TruncateAt.END);
        bottomlabel = (TextView) findViewById(R.id.bottomtext);
        bottomlabel.setText(bottom);
        bottomlabel.setVisibility(View.VISIBLE);
    }

    /**
     * display a new top-text
     * @param top the new text to display
     */
    public void setTopText(String top) {
        label = (TextView) findViewById(R.id.label);
        label.setText(top);
    }

    /**
     * display a new bottom-text
     * @param bottom the new text to display
     */
    public void setBottomText(String bottom) {
        bottomlabel = (TextView) findViewById(R.id.bottomtext);
        // When the bottom text was hidden, the label is pinned back to the top so the two lines
        // stack; this has to happen before the text is shown.
        if (bottomlabel.getVisibility() == View.GONE) invalidateAndAddRulesForRelativeLayout();
        bottomlabel.setText(bottom);
        bottomlabel.setVisibility(View.VISIBLE);
        // label must be set here because invalidateAndAddRulesForRelativeLayout, when overridden,
        // reads the field without looking it up.
        label = (TextView) findViewById(R.id.label);
    }

    /**
     * display a new icon
     * @param iconid the resource-id of the new icon to display
     */
    public void setIcon(int iconid) {
        icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(iconid);
    }

    /**
     * remove the bottom text-view
     */
    public void removeBottomText() {
        bottomlabel = (TextView) findViewById(R.id.bottomtext);
        bottomlabel.setVisibility(View.GONE);
        label = (TextView) findViewById(R.id.label);
        icon = (ImageView )findViewById(R.id.icon);
        // Width 0 with RIGHT_OF and ALIGN_PARENT_RIGHT lets the label stretch between the icon and
        // the right edge, centred vertically once it is the only line.
        android.widget.RelativeLayout.LayoutParams layoutParms = new android.widget.RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParms.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        layoutParms.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        label.setLayoutParams(layoutParms);
    }
    
    /**
     * adds necessary rules to the layout-params of the top label, placing it at the top
     * right of the icon
     */
    protected void invalidateAndAddRulesForRelativeLayout() {
        final int margin = getResources().getDimensionPixelSize(R.dimen.element_margin);
        icon = (ImageView) findViewById(R.id.icon);
    	// Width 0 with both horizontal anchors makes the label fill the space from the icon to the
    	// parent's right edge.
    	android.widget.RelativeLayout.LayoutParams layoutParms = new android.widget.RelativeLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParms.setMargins(margin, margin, margin, margin);
        layoutParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	layoutParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	layoutParms.addRule(RelativeLayout.RIGHT_OF, icon.getId());
    	// label is read from the field and not looked up here, so it must have been set by an
    	// earlier setter or this call fails on null.
    	label.setLayoutParams(layoutParms);
    }
}
