/*
 * Binds alliance chat message cells. For each type-1 item, the Record payload's content is run
 * through the activity's chat formatter and shown in a LinkifiedTextCell. Items of any other type
 * are logged as a warning and left unbound.
 */
package alliance.chat;

import android.view.View;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.service.chat.Record;

import app.section.cell.LinkifiedTextCell;

import app.util.AppLogger;

import binding.BaseSection;

import sectionlist.Itemized;
import sectionlist.SectionItem;

public class AllianceChatSection extends BaseSection {
    public AllianceChatSection(Itemized itemized, BkActivity activity, BaseSection.EventListener listener) {
        super(itemized, activity, listener);
    }

    @Override // binding.BaseSection
    public void bindView(View v, SectionItem item) {
        if (item.getType() != 1) {
            String message = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("AllianceChatSection", message, new IllegalStateException(message));
            return;
        }
        // The view is cast without a check, so whatever creates type-1 views must create a
        // LinkifiedTextCell.
        LinkifiedTextCell cell = (LinkifiedTextCell) v;
        Record record = (Record) item.getPayload();
        cell.formatText(activity.getChatFormatter().format(record.getContent()));
    }
}
