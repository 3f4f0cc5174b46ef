package binding;

import com.dorrefen.bk.activity.BkActivity;

import app.listeners.SectionCommandHandler;
import sectionlist.Itemized;

/**
 * Section that binds its rows with bindView; timed rows are refreshed through the command handler.
 */
public abstract class SectionBinder extends BaseSection {

    public SectionBinder(Itemized itemized, BkActivity activity, EventListener eventListener, SectionCommandHandler commandHandler) {
        super(itemized, activity, eventListener, commandHandler);
    }

    public SectionBinder(Itemized itemized, BkActivity activity, EventListener eventListener) {
        super(itemized, activity, eventListener);
    }
}
