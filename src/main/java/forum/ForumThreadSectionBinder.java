/*
 * Fills the reply-button and entry cells of a forum thread list. Entry text is formatted once per
 * entry key and stored as a pair of formatted and original text in a PairCache. Author names are
 * emoji-parsed into a separate cache keyed by name. While the thread section is enabled, each
 * entry cell also shows a checkbox tied to the shared selectedIds set.
 */
package forum;

import android.text.Spanned;
import android.util.Pair;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.ext.TextEmojiParser;

import app.section.cell.ButtonCell;
import app.section.cell.LinkifiedTextCell;
import app.util.AppLogger;
import binding.BaseSection;
import cache.PairCache;
import cache.SpannedCache;
import sectionlist.SectionItem;

import java.util.Set;

public class ForumThreadSectionBinder extends BaseSection {
    private final TextEmojiParser textParser;
    private final PairCache pairCache;
    private final SpannedCache spannedCache;
    private final ForumThreadSection threadSection;
    private final Set selectedIds;

    public ForumThreadSectionBinder(ForumThreadSection threadSection, BkActivity context, EventListener eventListener, Set selectedIds) {
        super(threadSection, context, eventListener);
        this.threadSection = threadSection;
        this.textParser = this.context.getEmojiParser();
        pairCache = new PairCache(64);
        spannedCache = new SpannedCache(128);
        this.selectedIds = selectedIds;
    }

    @Override
    public void bindView(View view, SectionItem item) {
        switch (item.getType()) {
            // Reply button
            case 0:
                ButtonCell headerCell = (ButtonCell) view;
                headerCell.setPrimaryText(R.string.reply);
                break;
            case 2:
                LinkifiedTextCell entryCell = (LinkifiedTextCell) view;
                ForumEntry entry = (ForumEntry) item.getPayload();
                // The author name is parsed only when no cached Spanned exists for it.
                if (spannedCache.get(entry.getAuthor().getName(context)) == null) {
                    Spanned player = this.textParser.parse(entry.getAuthor().getName(context));
                    spannedCache.put(entry.getAuthor().getName(context), player);
                }

                // On a cache miss the text is formatted through the cell and stored with the raw
                // content. On a hit both are handed to setContentText.
                Pair cachePair = (Pair) pairCache.get(entry.getKey());
                if (cachePair == null) {
                    String original = entry.getContent();
                    CharSequence formatted = entryCell.formatText(original);
                    pairCache.put(entry.getKey(), new Pair<>(formatted, original));
                } else {
                    entryCell.setContentText((CharSequence) cachePair.first, (CharSequence) cachePair.second);
                }

                if (threadSection.getEnabled()) {
                    // Entry ids must be decimal strings for parseInt.
                    entryCell.setCheckBoxSelection(selectedIds, Integer.parseInt(entry.getId()), true);
                }
                break;
            default:
                String message = "Unexpected SubType" + item.getType();
                // Unknown row types are logged and the view is left as is.
                AppLogger.logWarning("ForumThreadSection", message, new IllegalStateException(message));
        }
    }
}
