/*
 * Handles clicks and long presses in the alliance chat list. A click on a separator cell opens the
 * player profile for the id held in the cell label's tag. A long press on a type-1 message item
 * copies that record's content through the host activity. Other item types are logged as warnings,
 * with an exception attached for a stack trace, and left unhandled.
 */
package alliance.chat;

import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.service.chat.Record;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.ui.section.SeparatorCell;

import app.util.ActivityUtils;
import app.util.AppLogger;

import binding.BaseSection;

public class AllianceChatEventListener implements BaseSection.EventListener {
    private final Controller controller;

    public AllianceChatEventListener(Controller controller) {
        this.controller = controller;
    }

    @Override // binding.BaseSection.EventListener
    public boolean handleEvent(SectionEvent event) {
        // Separator cells are tested before the type check. The label tag is cast to Integer, so
        // it must hold the player id as a boxed int.
        if (event.getItem().hasItemClass(SeparatorCell.class) && event.isClick()) {
            int playerId = ((Integer) ((SeparatorCell.Label) event.getItem().getPayload()).tag).intValue();
            PlayerProfileController.show(this.controller, playerId);
            return true;
        } else if (event.getItem().getType() != 1) {
            String message = "Unexpected SubType" + event.getItem().getType();
            AppLogger.logWarning("AllianceChatEventListener", message, new IllegalStateException(message));
            return false;
        } else if (!event.isLongClick()) {
            return false;
        } else {
            Record record = (Record) event.getItem().getPayload();
            ActivityUtils.copyContent(this.controller.getHostActivity(), record);
            return true;
        }
    }
}
