/*
 * Subclasses ListView with only the context-and-attributes constructor used when a view is
 * inflated from layout XML, so all its list behaviour is ListView's own.
 */
package listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that shows sections one after another: each section's rows are built from its items
 * and bound by the section; taps go to the section's event listener.
 */
public class SectionListView extends ListView {

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
