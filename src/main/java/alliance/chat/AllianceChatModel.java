/*
 * Turns the chat records into section items. Records are grouped into runs, each headed by a label
 * built from chatManager.c(...) and closed by a timestamp line. A placeholder line follows when
 * nothing was added, then a connection-status line. Callers set the messages and connection state,
 * then call buildItems, which rebuilds items from scratch on every call.
 */
package alliance.chat;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.service.chat.IChatListener;
import com.dorrefen.bk.service.chat.Record;

import app.section.cell.SectionCellFactory;

import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import sectionlist.BaseSectionModel;
import sectionlist.SectionItem;

public class AllianceChatModel extends BaseSectionModel {
    private List<Record> messages = new ArrayList();
    private IChatListener.State connectionState = IChatListener.State.LINE_OFF;

    /**
     * Only CONNECTING and STOPPED add a line; any other state, including the initial LINE_OFF,
     * adds nothing.
     */
    private void addConnectionStatus(BkContext context, List<SectionItem> items) {
        switch (this.connectionState) {
            case CONNECTING:
                items.add(SectionItem.SectionItems.text(context.getString(R.string.connect)));
                return;
            case STOPPED:
                items.add(SectionItem.SectionItems.text(context.getString(R.string.connection_failed)));
                return;
            default:
                return;
        }
    }

    @Override
    public SectionCellFactory getViewType(int sectionItemType) {
        // Type 1 is the type buildItems gives every message record.
        if (sectionItemType != 1) {
            return null;
        }
        return SectionCellFactory.sliderFactory;
    }

    public void buildItems(BkContext context) {
        this.items = new ArrayList();
        ChatManager chatManager = ChatManager.b();
        Record prevRecord = null;
        for (Record currRecord : this.messages) {
            String fromPlayerName = chatManager.c(context, currRecord.a());
            // A new run starts when a() differs from the previous record or the b() values are
            // more than 60000 apart. The previous run is closed with its last b() as a date, then
            // the new label is added. Example: same a(), b() values 1000 and 62000 differ by
            // 61000, so a timestamp and a new label come before the second record.
            if (prevRecord != null && (currRecord.a() != prevRecord.a() || currRecord.b() - prevRecord.b() > 60000)) {
                this.items.add(SectionItem.SectionItems.text(BkDeviceDate.fromTimestamp(prevRecord.b()).format(context)));
                this.items.add(SectionItem.SectionItems.labelValue(fromPlayerName, Integer.valueOf(currRecord.a())));
            } else if (prevRecord == null) {
                this.items.add(SectionItem.SectionItems.labelValue(fromPlayerName, Integer.valueOf(currRecord.a())));
            }
            // Each record gets exactly one type-1 item with the record as payload, which the
            // section and event listener cast back to Record.
            this.items.add(newObjectItem(1, currRecord).setSelectable(false).setPinned(true).build());
            prevRecord = currRecord;
        }
        // The final run gets a closing timestamp only when its last b() is more than 60000 behind
        // TimeUtils.currentTime(); a recent run has none.
        if (prevRecord != null && TimeUtils.currentTime() - prevRecord.b() > 60000) {
            this.items.add(SectionItem.SectionItems.text(BkDeviceDate.fromTimestamp(prevRecord.b()).format(context)));
        }
        // Since each record adds at least one item, the placeholder appears only when there are no
        // records.
        if (this.items.isEmpty()) {
            this.items.add(SectionItem.SectionItems.text(context.getString(R.string.there_are_no_alliance_chat_messages)));
        }
        // Status is appended after the placeholder, so both can show together.
        addConnectionStatus(context, this.items);
    }

    public void setMessages(List<Record> messages) {
        this.messages = messages;
    }

    public void setConnectionState(IChatListener.State state) {
        this.connectionState = state;
    }
}
