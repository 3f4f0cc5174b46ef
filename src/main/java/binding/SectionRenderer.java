package binding;

import com.dorrefen.bk.activity.BkActivity;

import sectionlist.Itemized;

/**
 * Section that renders the rows of its data source into the cells built for them.
 */
public abstract class SectionRenderer extends BaseSection {

    public SectionRenderer(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }
}
