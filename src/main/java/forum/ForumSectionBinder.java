/*
 * Fills PrimaryCell views for the rows built by ForumOverviewSection: type 1 is the newsfeed row
 * and type 0 a thread row. While the section is enabled, thread rows show a checkbox bound to the
 * shared selectedIds set; otherwise they show a navigation arrow. NewsfeedState carries the date
 * and flag the section computed for the newsfeed row.
 */
package forum;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.alliance.ForumThread;

import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import binding.BaseSection;
import sectionlist.SectionItem;

import java.util.Set;

public class ForumSectionBinder extends BaseSection {
    private final ForumOverviewSection section;
    /**
     * Set supplied by the caller, passed to each thread row's checkbox together with the thread id
     * parsed as an int.
     */
    private final Set selectedIds;

    public ForumSectionBinder(ForumOverviewSection section, BkActivity activity, EventListener eventListener, Set selectedIds) {
        super(section, activity, eventListener);
        this.selectedIds = selectedIds;
        this.section = section;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        int type = item.getType();
        switch (type) {
            case 1: {
                PrimaryCell cell = (PrimaryCell) view;

                cell.setPrimaryText(R.string.alliance_feed);
                cell.setRightIcon(R.drawable.clickable_arrow);

                NewsfeedState state = (NewsfeedState) item.getPayload();
                BkDeviceDate date = state.date;
                // The secondary text is set only when a date is present.
                if (date != null) {
                    cell.setSecondaryText(date.format(context));
                }

                boolean unread = state.unread;
                cell.setLeftIcon(unread ? R.drawable.message_read : R.drawable.message_unread);
            }
            break;
            case 0: {
                PrimaryCell cell = (PrimaryCell) view;
                ForumThread thread = (ForumThread) item.getPayload();
                // Icon priority: a closed thread takes precedence over the acknowledged-key check
                // on its id.
                if (thread.isClosed()) {
                    cell.setLeftIcon(R.drawable.thread_closed);
                } else if (context.session.hasAcknowledgedKey(thread.getThreadId())) {
                    cell.setLeftIcon(R.drawable.message_unread);
                } else {
                    cell.setLeftIcon(R.drawable.message_read);
                }

                cell.setPrimaryText(context.getEmojiParser().parse(thread.getTitle()));
                cell.setSecondaryText(thread.getLastPostDate().format(context));
                if (section.getEnabled()) {
                    // The thread id must be a decimal string, or parseInt throws
                    // NumberFormatException.
                    cell.setRightCheckBox(selectedIds, Integer.parseInt(thread.getThreadId()), true);
                } else {
                    cell.setRightIcon(R.drawable.clickable_arrow);
                }
            }
            break;

            default:
                String message = "Unexpected SubType" + item.getType();
                // Unknown types are only logged; the view is left unbound.
                AppLogger.logWarning("ForumSection", message, new IllegalStateException(message));
        }
    }

    /**
     * Immutable payload for the newsfeed row; its date may be null.
     */
    public static class NewsfeedState {
        public final BkDeviceDate date;
        public final boolean unread;

        public NewsfeedState(BkDeviceDate date, boolean unread) {
            this.date = date;
            this.unread = unread;
        }
    }


}
