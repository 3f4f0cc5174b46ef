/*
 * Binds type 1 event rows to PrimaryCell views using an EventItem payload: title, secondary text
 * with an optional deadline suffix, icon and a reward button. Any other row type is logged as a
 * warning.
 */
package eventui;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.event.TrackableEventDefinition;

import app.section.cell.PrimaryCell;
import app.listeners.SectionCommandHandler;
import app.util.AppLogger;

import binding.SectionViewBinder;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class EventListSection extends SectionViewBinder {

    /**
     * One row's data, built by EventListSections.createEventItem and read back here and in
     * EventListener.
     */
    public static class EventItem {
        public TrackableEventDefinition event;
        public CharSequence primaryText;
        public CharSequence secondaryText;
        public BkDeviceDate date;
        public int icon;
        public boolean hasReward;
    }

    public EventListSection(Itemized itemized, BkActivity activity, SectionViewBinder.EventListener listener, SectionCommandHandler commandHandler) {
        super(itemized, activity, listener, commandHandler);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        int type = item.getType();

        switch (type) {
            case 1:
                PrimaryCell cell = (PrimaryCell) view;
                final EventItem eventItem = (EventItem) item.getPayload();
                cell.setPrimaryText(eventItem.primaryText);
                BkDeviceDate endTime = eventItem.date;
                // With a date, the suffixed text is set only when isStale(0) is false, and the
                // secondary text is otherwise left unset. Without a date, the plain secondary text
                // is shown.
                if (endTime != null) {
                    if (!item.isStale(0)) {
                        cell.setSecondaryText(eventItem.secondaryText + " - " + endTime.toDisplayString());
                    }
                } else {
                    cell.setSecondaryText(eventItem.secondaryText);
                }
                cell.setLeftIcon(eventItem.icon);
                // EventListSections sets this flag only for recurring events that have an end
                // date.
                if (eventItem.hasReward) {
                    cell.setRightImageButton(R.drawable.event_button_chest, 0);
                }
                break;
            default:
                String msg = "Unexpected SubType" + item.getType();
                AppLogger.logWarning("EventListSection", msg, new IllegalStateException(msg));
                break;
        }
    }


}
