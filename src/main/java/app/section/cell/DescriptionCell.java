package app.section.cell;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.ui.view.basic.BkTextView;

/**
 * This cell displays a detailed description text.
 * 
 * 
 */
public class DescriptionCell extends InteractiveCell {
    private final BkTextView descriptionText;

    /**
     * Constructor
     * 
     * @param context
     * @param view
     */
    protected DescriptionCell(BkActivity context, View view) {
        super(context, view);
        this.descriptionText = (BkTextView) view.findViewById(R.id.description_text);

        // The description text uses the continuous font type.
        descriptionText.setTypeface(bkContext.getTypefaceManager().getTypeface(TypefaceManager.FontType.CONTINUOUS));
    }

    @Override
    protected void refresh() {
        // This does not call super.refresh(), so base refresh work is skipped for this cell.
        this.descriptionText.setText("");
    }

    /**
     * Sets the description text; null is ignored.
     * 
     * @param description text to display
     */
    public void setDescriptionText(CharSequence description) {
        // A null value leaves the previous text unchanged instead of clearing it.
        if (description != null) {
            this.descriptionText.setText(description);
        }
    }

    /**
     * Sets the description text
     * 
     * @param descriptionTextRes Resource ID for the description text
     */
    public void setDescriptionText(int descriptionTextRes) {
        this.setDescriptionText(this.bkContext.getString(descriptionTextRes));
    }
}
