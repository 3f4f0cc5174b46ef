/*
 * Handles touches on a discussion's rows. A label row tagged with a player opens that player's
 * profile, and the count row opens the participant list. A long press on a message body copies it,
 * and the reply button opens a multi-line editor for the discussion. Any other event returns
 * false, and an unknown subtype is also logged.
 */
package messages;

import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.messages.discussion.DiscussionEntryController;
import com.dorrefen.bk.ui.messages.discussion.DiscussionParticipantsController;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import sectionlist.SectionItem;
import app.ui.section.SeparatorCell;
import app.util.ActivityUtils;
import app.util.AppLogger;

public class DiscussionEntryEventListener extends BaseListener {
    private final DiscussionEntryController entryController;

    public DiscussionEntryEventListener(DiscussionEntryController controller) {
        super(controller);
        this.entryController = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        // Label rows are tested before the cast below, which requires an InteractiveCell view.
        // Only labels tagged with a PublicPlayer react, such as the sender labels that the data
        // source adds.
        if (item.hasItemClass(SeparatorCell.class)) {
            Object tag = ((SeparatorCell.Label) item.getPayload()).tag;
            if (!(tag instanceof PublicPlayer)) {
                return false;
            }
            PlayerProfileController.show(this.controller, ((PublicPlayer) tag).getId());
            return true;
        }
        InteractiveCell cell = (InteractiveCell) event.getView();
        int type = item.getType();
        if (type != 0) {
            if (type != 2) {
                if (type != 4) {
                    AppLogger.logWarning("DiscussionEntryEventListener", "Unexpected SubType" + event.getItem().getType(), new IllegalStateException("Unexpected SubType" + event.getItem().getType()));
                    return false;
                } else if (!cell.isSelectEvent(event)) {
                    return false;
                } else {
                    // The discussion id comes from the controller, because this row's payload
                    // holds only the member count.
                    DiscussionParticipantsController.openParticipants(this.controller, this.entryController.getDiscussionId());
                    return true;
                }
            } else if (!event.isLongClick()) {
                return false;
            } else {
                com.dorrefen.bk.model.DiscussionEntry entry = (com.dorrefen.bk.model.DiscussionEntry) item.getPayload();
                ActivityUtils.copyContent(this.context, entry);
                return true;
            }
        } else if (!cell.isSelectEvent(event)) {
            return false;
        } else {
            Discussion model = (Discussion) item.getPayload();
            MultiLineController.open(this.controller, model);
            return true;
        }
    }
}
