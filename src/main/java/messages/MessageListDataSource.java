/*
 * Builds the message list from the session database. System messages come first, under a header as
 * subtype-1 rows, then player messages under a header as subtype-0 rows; if both are empty, a
 * single text row is shown instead. Rows are selectable only outside edit mode, so in edit mode
 * touches go to the check boxes. Because selectability is fixed at build time, the mode must be
 * set before loading.
 */
package messages;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.AbstractMessage;
import com.dorrefen.bk.model.IDatabase;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem;
import sectionlist.ToggleSection;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageListDataSource extends ToggleSection {
    @Override
    public SectionCellFactory getViewType(int subType) {
        if (subType != 0 && subType != 1) {
            return null;
        }
        return SectionCellFactory.primaryCellFactory;
    }

    public void loadMessages(BkContext context) {
        this.items = new ArrayList();
        IDatabase database = context.session.database;
        CopyOnWriteArrayList<AbstractMessage> gameMessages = database.getSystemMessages();
        if (!gameMessages.isEmpty()) {
            this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.system_messages)));
            for (AbstractMessage message : gameMessages) {
                // true ^ getEnabled() is simply the negation of edit mode.
                this.items.add(super.newObjectItem(1, message).selectable(true ^ this.getEnabled()).build());
            }
        }
        CopyOnWriteArrayList<AbstractMessage> playerMessages = database.getPlayerMessages();
        if (!playerMessages.isEmpty()) {
            this.items.add(SectionItem.SectionItems.infoText(context.getString(R.string.messages)));
            for (int i = 0; i < playerMessages.size(); i++) {
                AbstractMessage playerMessage = (AbstractMessage) playerMessages.get(i);
                // Only player messages carry an index, counted from 0 within that group;
                // DiscussionSection uses it for the numbered placeholders.
                this.items.add(super.newObjectItem(0, playerMessage).selectable(true ^ this.getEnabled()).index(i).build());
            }
        }
        // The list is empty here only when neither group added a row, since each header is added
        // only together with its messages.
        if (this.items.isEmpty()) {
            this.items.add(SectionItem.SectionItems.text(context.getString(R.string.you_do_not_have_any_messages)));
        }
    }

    /** While editing, rows are picked by their check boxes instead of being opened. */
    public void setEditMode(boolean editMode) {
        setEnabled(editMode);
    }
}
