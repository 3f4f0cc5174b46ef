/*
 * Routes gestures on forum overview rows. On a thread row, a select opens the thread and a
 * checkbox event notifies the forum controller. On the newsfeed row, a select opens the alliance
 * newsfeed. It returns true when an action ran and false otherwise.
 */
package forum;

import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.ui.alliance.forum.ForumController;
import com.dorrefen.bk.ui.alliance.forum.ForumThreadController;
import com.dorrefen.bk.ui.alliance.newsfeed.AllianceNewsfeedController;
import com.dorrefen.bk.ui.common.section.SectionEvent;

import app.listeners.BaseListener;
import app.section.cell.PrimaryCell;
import app.util.AppLogger;
import sectionlist.SectionItem;

public class ForumEventListener extends BaseListener {
    private final ForumController forumController;

    public ForumEventListener(ForumController controller) {
        super(controller);
        this.forumController = controller;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        final SectionItem item = event.getItem();
        switch (item.getType()) {
            // Forum thread
            case 0: {
                // Type 0 rows carry a ForumThread payload. A plain select opens that thread by id,
                // and a right-checkbox event only tells the controller the selection changed.
                PrimaryCell cell = (PrimaryCell) event.getView();
                if (cell.isSelectEvent(event)) {
                    ForumThread thread = (ForumThread) item.getPayload();
                    ForumThreadController.show(controller, thread.getThreadId());
                    return true;
                } else if (cell.isRightCheckBoxEvent(event)){
                    forumController.onSelectionChanged();
                    return true;
                }
                return false;
            }
            // Newsfeed
            case 1:
                if (((PrimaryCell) event.getView()).isSelectEvent(event)) {
                    // The controller is told before the newsfeed screen is shown.
                    forumController.onNewsfeedOpened();
                    AllianceNewsfeedController.show(controller);
                    return true;
                }
                return false;
            default:
                // Unknown row types are logged with an exception for the stack trace and then fall
                // through to return false.
                String message = "Unexpected SubType" + event.getItem().getType();
                AppLogger.logWarning("ForumEventListener", message, new IllegalStateException(message));
        }
        return false;
    }
}
