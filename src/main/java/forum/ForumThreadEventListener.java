/*
 * Handles gestures on the rows of an open forum thread. A separator row whose label tag is a
 * player opens that player's profile. For other rows the type picks the action: type 0 is the
 * reply button and type 2 a forum entry. Returns true only when an action ran.
 */
package forum;

import android.view.View;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.alliance.forum.ForumThreadController;
import com.dorrefen.bk.ui.common.MultiLineController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.profile.player.PlayerProfileController;

import app.listeners.BaseListener;
import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.section.cell.LinkifiedTextCell;
import app.ui.section.SeparatorCell;
import app.util.ActivityUtils;
import app.util.AppLogger;

public class ForumThreadEventListener extends BaseListener {
    private final ForumThreadController threadController;

    public ForumThreadEventListener(ForumThreadController threadController) {
        super(threadController);
        this.threadController = threadController;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        View v = event.getView();

        // Separator labels with any other tag fall through to return false.
        if (event.getItem().hasItemClass(SeparatorCell.class)) {
            SeparatorCell.Label label = (SeparatorCell.Label) event.getItem().getPayload();
            Object o = label.tag;
            if (o instanceof PublicPlayer) {
                PublicPlayer player = (PublicPlayer) o;
                PlayerProfileController.show(controller, player.getId());
                return true;
            }
        } else {
            switch (event.getItem().getType()) {
                // Reply button
                case 0: {
                    InteractiveCell cell = (ButtonCell) v;
                    // The type 0 payload is the thread itself, passed whole to
                    // MultiLineController.
                    ForumThread thread = (ForumThread) event.getItem().getPayload();
                    // Open the reply editor for the thread
                    if (cell.isSelectEvent(event)) {
                        MultiLineController.show(controller, thread);
                        return true;
                    }
                }
                // A non-select event on the reply button breaks out and returns false.
                break;

                case 2: {
                    // Long clicks are tested first, so a long click is never treated as a checkbox
                    // event; the entry is handed to ActivityUtils.copyContent.
                    if (event.isLongClick()) {
                        ForumEntry entry = (ForumEntry) event.getItem().getPayload();
                        ActivityUtils.copyContent(context, entry);
                        return true;
                    } else if (((LinkifiedTextCell) v).isCheckBoxEvent(event)) {
                        // The controller is only told that the selection changed; nothing is read
                        // from the cell.
                        threadController.onSelectionChanged();
                        return true;
                    }
                }
                break;

                default:
                    // Unknown types are logged, then false is returned.
                    String message = "Unexpected SubType" + event.getItem().getType();
                    AppLogger.logWarning("ForumThreadEventListener", message, new IllegalStateException(message));
            }
        }

        return false;
    }
}
