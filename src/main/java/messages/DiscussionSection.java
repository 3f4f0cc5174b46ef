/*
 * Binds message-list rows, both system messages (subtype 1) and player messages (subtype 0). Each
 * row gets a read or unread icon, the subject, the date, and either a selection check box in edit
 * mode or an arrow otherwise. When the blocked-messages setting is on, player messages show a
 * numbered placeholder instead of their subject.
 */
package messages;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.AbstractMessage;

import binding.BaseSection;
import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;
import app.util.AppLogger;

import java.util.Set;

public class DiscussionSection extends BaseSection {

    private final MessageListDataSource messageSource;
    private final boolean showBlockedPlaceholder = this.context.session.settings.messagesBlocked;
    private final Set selection;

    public DiscussionSection(MessageListDataSource dataSource, BkActivity actvity, EventListener eventListener, Set selection2) {
        super(dataSource, actvity, eventListener);
        this.messageSource = dataSource;
        this.selection = selection2;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        int type = item.getType();
        if (type != 0) {
            if (type != 1) {
                AppLogger.logWarning("DiscussionSection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
                return;
            }
        }
        PrimaryCell cell = (PrimaryCell) view;
        AbstractMessage message = (AbstractMessage) item.getPayload();
        cell.setLeftIcon(message.isUnread() ? R.drawable.message_unread : R.drawable.message_read);
        // The placeholder number is the item's index plus one, so the first player message shows
        // 1. The data source assigns that index from 0 across player messages only.
        if (!this.showBlockedPlaceholder || item.getType() != 0) {
            cell.setPrimaryText(this.context.getTextFormatter().format(message.getSubject()));
        } else {
            cell.setPrimaryTextFormatted(R.string.blocked_message_x1_d, item.getIndex() + 1);
        }
        cell.setSecondaryText(message.getDate().toDisplayString(this.context));
        if (this.messageSource.getEnabled()) {
            // Message ids are parsed to int to key the shared selection set, so an id that is not
            // a decimal number throws here.
            cell.setRightCheckBox(this.selection, Integer.parseInt(message.getId()), true);
        } else {
            cell.setRightIcon(R.drawable.clickable_arrow);
        }
    }
}
