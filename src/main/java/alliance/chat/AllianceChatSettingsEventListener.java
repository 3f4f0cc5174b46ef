/*
 * Saves the show-chat-on-map setting when the right-hand checkbox of the settings row changes. For
 * a type-1 item, the PrimaryCell decides whether the event came from that checkbox, and if so the
 * new checked state goes to AllianceChatSettingsController. Other events on the row return false;
 * other item types are logged as warnings.
 */
package alliance.chat;

import com.dorrefen.bk.ui.alliance.chat.AllianceChatSettingsController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

public class AllianceChatSettingsEventListener extends BaseListener {
    public AllianceChatSettingsEventListener(ListViewController controller) {
        super(controller);
    }

    @Override // app.listeners.BaseListener, binding.BaseSection.EventListener
    public boolean handleEvent(SectionEvent event) {
        if (event.getItem().getType() != 1) {
            String message = "Unexpected SubType" + event.getItem().getType();
            AppLogger.logWarning("AllianceChatSettingsEventListener", message, new IllegalStateException(message));
            return false;
        } else if (!((PrimaryCell) event.getView()).isRightCheckBoxEvent(event)) {
            return false;
        } else {
            AllianceChatSettingsController.setShowChatOnMap(this.context, event.isChecked());
            return true;
        }
    }
}
