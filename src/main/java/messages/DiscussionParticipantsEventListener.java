/*
 * Handles touches on participant rows. Selecting a row opens that player's profile, and tapping
 * its right check box tells the list controller that the edit-mode selection changed. Rows of any
 * subtype other than 0 are logged and not consumed.
 */
package messages;

import com.dorrefen.bk.ui.common.controller.SelectableListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.listeners.BaseListener;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class DiscussionParticipantsEventListener extends BaseListener {
    private final SelectableListViewController listController;

    public DiscussionParticipantsEventListener(SelectableListViewController controller) {
        super(controller);
        this.listController = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        SectionItem item = event.getItem();
        // The view is cast before the subtype check, so every row passed here must be an
        // InteractiveCell.
        InteractiveCell cell = (InteractiveCell) event.getView();
        if (item.getType() != 0) {
            AppLogger.logWarning("DiscussionParticipantsEventListener", "Unexpected SubType" + event.getItem().getType(), new IllegalStateException("Unexpected SubType" + event.getItem().getType()));
            return false;
        }
        PrimaryCell primaryCell = (PrimaryCell) cell;
        if (primaryCell.isSelectEvent(event)) {
            DiscussionParticipantsSection.Participant participant = (DiscussionParticipantsSection.Participant) item.getPayload();
            PlayerProfileController.show(this.controller, participant.player.getId());
            return true;
        } else if (!primaryCell.isRightCheckBoxEvent(event)) {
            // A touch that is neither a select nor a check-box event is left unconsumed.
            return false;
        } else {
            this.listController.onEditModeChanged();
            return true;
        }
    }
}
