package binding;

import com.dorrefen.bk.activity.BkActivity;

import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;

/**
 * Section that adapts its data source's items to cells through bindView.
 */
public abstract class SectionAdapter extends BaseSection {

    public SectionAdapter(Itemized itemized, BkActivity activity, EventListener eventListener, SectionCommandHandler commandHandler) {
        super(itemized, activity, eventListener, commandHandler);
    }

    public SectionAdapter(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }
}
