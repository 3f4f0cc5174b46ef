/*
 * Binds discussion rows to their views. The count row shows the member count with an arrow, and
 * the reply button shows its label. Message bodies use a formatted text and the raw content, held
 * in a memory cache of 64 entries keyed by entry id. The cache is a field, so it is shared across
 * every bind made by this section.
 */
package messages;

import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.model.DiscussionEntry;

import binding.BaseSection;
import app.cache.MemoryCache;
import app.section.cell.ButtonCell;
import app.section.cell.LinkifiedTextCell;
import app.section.cell.PrimaryCell;
import sectionlist.Itemized;
import sectionlist.SectionItem;
import app.util.AppLogger;

public class DiscussionEntrySection extends BaseSection {
    private final MemoryCache textCache = new MemoryCache(64);

    public DiscussionEntrySection(Itemized dataSource, BkActivity actvity, EventListener eventListener) {
        super(dataSource, actvity, eventListener);
    }

    @Override
    public void bindView(View view, SectionItem item) {
        int type = item.getType();
        if (type != 0) {
            if (type != 2) {
                if (type != 4) {
                    AppLogger.logWarning("DiscussionEntrySection", "Unexpected SubType" + item.getType(), new IllegalStateException("Unexpected SubType" + item.getType()));
                    return;
                }
                PrimaryCell cell = (PrimaryCell) view;
                // The payload is the member count that the data source boxed as an Integer.
                int participantCount = (Integer) item.getPayload();
                cell.setPrimaryText(R.string.participants);
                cell.setRightTextWithIcon(R.drawable.clickable_arrow, String.valueOf(participantCount));
                return;
            }
            LinkifiedTextCell textCell = (LinkifiedTextCell) view;
            DiscussionEntry entry = (DiscussionEntry) item.getPayload();
            // Cached pair of formatted text and raw content, keyed by entry id
            Pair cached = (Pair) this.textCache.get(entry.getId());
            if (cached == null) {
                CharSequence formatted = textCell.formatText(entry.getContent());
                this.textCache.put(entry.getId(), new Pair<>(formatted, entry.getContent()));
                return;
            }
            textCell.setText((CharSequence) cached.first, (CharSequence) cached.second);
            return;
        }
        ((ButtonCell) view).setPrimaryText(R.string.reply);
    }
}
