/*
 * Binds the single settings row. A type-1 item becomes a PrimaryCell labelled with the
 * display-chat-on-map string and a right checkbox tied to the enabledIds set. Items of other types
 * are logged and skipped.
 */
package alliance.chat;

import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import app.section.cell.PrimaryCell;

import app.util.AppLogger;

import binding.BaseSection;

import java.util.Set;

import sectionlist.SectionItem;

public class AllianceChatSettingsSection extends BaseSection {
    /**
     * The set is kept as given rather than copied, so changes made to it elsewhere show at the
     * next bind.
     */
    private final Set<Integer> enabledIds;

    public AllianceChatSettingsSection(AllianceChatPlaceholderSection parent, Set<Integer> enabledIds, BkActivity activity, BaseSection.EventListener listener) {
        super(parent, activity, listener);
        this.enabledIds = enabledIds;
    }

    @Override // binding.BaseSection
    public void bindView(View v, SectionItem item) {
        if (item.getType() != 1) {
            String message = "Unexpected SubType" + item.getType();
            AppLogger.logWarning("AllianceChatSettingsSection", message, new IllegalStateException(message));
            return;
        }
        PrimaryCell cell = (PrimaryCell) v;
        cell.setPrimaryText(R.string.display_chat_on_map);
        // The item type, which is 1 after the check above, is passed as the checkbox id within
        // enabledIds.
        cell.setRightCheckBox(this.enabledIds, item.getType(), true);
    }
}
