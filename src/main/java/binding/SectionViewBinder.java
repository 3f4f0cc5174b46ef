package binding;

import com.dorrefen.bk.activity.BkActivity;

import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;

/**
 * Section that binds its rows in bindView.
 */
public abstract class SectionViewBinder extends BaseSection {

    public SectionViewBinder(Itemized itemized, BkActivity activity, EventListener eventListener, SectionCommandHandler commandHandler) {
        super(itemized, activity, eventListener, commandHandler);
    }
}
