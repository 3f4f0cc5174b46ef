package binding;

import com.dorrefen.bk.activity.BkActivity;

import sectionlist.Itemized;

/**
 * Adapter-style section: builds its rows from the data source and binds each cell in bindView.
 */
public abstract class BaseSectionAdapter extends BaseSection {

    public BaseSectionAdapter(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }
}
