/*
 * Handles touches in the message list. Selecting a row opens the message through the controller,
 * and tapping the right check box reports an edit-mode change. Subtype 0 rows are player messages
 * and subtype 1 rows are system messages, as built by MessageListDataSource. Both behave the same,
 * except that selecting a player message opens a direct-reply screen instead when the
 * blocked-messages setting is on.
 */
package messages;

import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.messages.discussion.DiscussionController;
import com.dorrefen.bk.view.DirectReplyHelper;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;

public class DiscussionEventListener extends BaseListener {
    private final DiscussionController discussionController;
    /**
     * The setting is read once when the listener is created, so a later change affects only
     * listeners created after it.
     */
    private final boolean useDirectReply = this.context.session.settings.messagesBlocked;

    public DiscussionEventListener(DiscussionController controller) {
        super(controller);
        this.discussionController = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        int type = event.getItem().getType();
        if (type != 0) {
            // Any subtype other than the two message subtypes is logged and ignored.
            if (type != 1) {
                AppLogger.logWarning("DiscussionEventListener", "Unexpected SubType" + event.getItem().getType(), new IllegalStateException("Unexpected SubType" + event.getItem().getType()));
                return false;
            }
            PrimaryCell cell = (PrimaryCell) event.getView();
            AbstractMessage message = (AbstractMessage) event.getItem().getPayload();
            if (cell.isSelectEvent(event)) {
                this.discussionController.onMessageClicked(message);
                return true;
            } else if (!cell.isRightCheckBoxEvent(event)) {
                return false;
            } else {
                this.discussionController.onEditModeChanged();
                return true;
            }
        } else {
            PrimaryCell cell2 = (PrimaryCell) event.getView();
            AbstractMessage message2 = (AbstractMessage) event.getItem().getPayload();
            if (cell2.isSelectEvent(event)) {
                if (this.useDirectReply) {
                    DirectReplyHelper.open(this.controller);
                } else {
                    this.discussionController.onMessageClicked(message2);
                }
                return true;
            } else if (!cell2.isRightCheckBoxEvent(event)) {
                return false;
            } else {
                this.discussionController.onEditModeChanged();
                return true;
            }
        }
    }
}
