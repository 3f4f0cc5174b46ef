package binding;

import com.dorrefen.bk.activity.BkActivity;

import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;

/**
 * Section whose rows are bound one by one from the items of its data source.
 */
public abstract class BindingSection extends BaseSection {

    public BindingSection(Itemized itemized, BkActivity activity, EventListener eventListener, SectionCommandHandler commandHandler) {
        super(itemized, activity, eventListener, commandHandler);
    }

    public BindingSection(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }
}
