package listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ui.common.controller.SectionAdapter;

import java.util.List;

/**
 * List view that shows sections one after another: each section's rows are built from its items
 * and bound by the section; taps go to the section's event listener.
 */
public class SectionListView extends ListView {

    private SectionAdapter adapter;

    public SectionListView(Context context) {
        super(context);
    }

    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given sections (binding.BaseSection), replacing what was shown before. */
    public void setSections(BkActivity activity, List sections) {
        adapter = new SectionAdapter.SectionAdapterBuilder().addSections(sections).build(activity);
        setAdapter(adapter);
        setOnItemClickListener(adapter);
        setOnItemLongClickListener(adapter);
    }

    public SectionAdapter getSectionAdapter() {
        return adapter;
    }
}
