/*
 * Shows one text with links, plus an optional selection checkbox. The constructor binds both views
 * and sets the continuous typeface. refresh empties the text and hides and unwires the checkbox.
 * setCheckBoxSelection rewires it with a selection set, an item id and a listener. That listener
 * reports each toggle as a click event whose position is the checkbox's view id, which is the id
 * isCheckBoxEvent matches.
 */
package app.section.cell;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.view.basic.BkCheckBox;
import com.dorrefen.bk.ui.view.basic.CopyableTextView;

import app.ui.section.SelectionCallback;

import java.util.Set;

public class LinkifiedTextCell extends InteractiveCell {

    private final CopyableTextView contentText;
    private final BkCheckBox checkBox;

    /**
     * A single listener instance is reused across rebinds. It reads the inherited section, item
     * and listener when the toggle happens, so each event carries whatever item the cell is bound
     * to at that moment.
     */
    private final SelectionCallback selectionListener = new SelectionCallback() {

        @Override
        public void onSelectionChanged(boolean isSelected) {
            sectionListener.onSectionEvent(new SectionEvent(section, LinkifiedTextCell.this,
                    sectionItem, checkBox.getId(), SectionEvent.TYPE.CLICK, isSelected));
        }
    };

    protected LinkifiedTextCell(BkActivity activity, View itemView) {
        super(activity, itemView);
        contentText = itemView.findViewById(R.id.text_content);
        checkBox = itemView.findViewById(R.id.checkbox);
        contentText.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.CONTINUOUS));
    }

    @Override
    protected void refresh() {
        // Both the content and the url are emptied, so a recycled cell shows nothing until it is
        // set again.
        contentText.setContent("", "");
        checkBox.setVisibility(View.GONE);
        checkBox.setSelectionMap(null);
        checkBox.setSelectionListener(null);
    }

    /**
     * Matches click events whose position is the checkbox view id, which is the position the
     * selection listener puts into its events.
     */
    public boolean isCheckBoxEvent(SectionEvent event) {
        return (event.getPosition() == R.id.checkbox) && event.isClick();
    }

    /**
     * Same as setContentText: the text and url are passed on unchanged.
     */
    public void setText(CharSequence text, CharSequence url) {
        setContentText(text, url);
    }

    public void setContentText(CharSequence text, CharSequence url) {
        contentText.setContent(text, url);
    }

    public void setCheckBoxSelection(Set selectionMap, int checkBoxId, boolean isVisible) {
        // The map and listener are detached first, so the checkbox cannot report a change while it
        // is being reconfigured. The listener goes back on only after the new map and item id are
        // in place.
        checkBox.setSelectionMap(null);
        checkBox.setSelectionListener(null);
        if (isVisible) {
            checkBox.setEnabled(true);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setSelectionMap(selectionMap);
        checkBox.setItemId(checkBoxId);
        checkBox.setSelectionListener(selectionListener);
        // This runs after the isVisible branch and keeps the visibility that isVisible asked for.
        checkBox.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The checkbox is kept out of focus so that focus stays on the row rather than moving to
        // the box.
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
    }

    /**
     * Returns null for null input; otherwise shows the linkified text and returns it.
     */
    public CharSequence formatText(CharSequence text) {
        if (text != null) {
            CharSequence c = contentText.linkify(text);
            return c;
        }

        return null;
    }

    /**
     * Shows the string resource's text, linkified.
     */
    public void setText(int resId) {
        formatText(bkContext.getString(resId));
    }
}
