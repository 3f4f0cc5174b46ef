/*
 * Builds the rows of one forum thread: an author label, the entry body and its date for each
 * entry. A reply button follows when the thread is open and getEnabled() is false. While building,
 * it records the index of the first row newer than the thread's last-read date.
 */
package forum;

import android.text.Spanned;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.alliance.ForumThread;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem.SectionItems;
import sectionlist.ToggleSection;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForumThreadSection extends ToggleSection {
    private Integer firstNewIndex;
    private ForumThread thread;

    @Override
    public SectionCellFactory getViewType(int viewType) {
        switch (viewType) {
            case 0:
                return SectionCellFactory.BUTTON_CELL;
            case 2:
                return SectionCellFactory.LINKIFIED_TEXT_CELL;
        }

        return null;
    }

    public void populate(BkContext context) {
        items = new ArrayList<>();
        // setThread must be called before populate, because thread is dereferenced at once.
        CopyOnWriteArrayList<ForumEntry> entries = thread.getEntries();
        BkDeviceDate lastVisit = thread.getLastReadDate();

        firstNewIndex = null;

        if (entries == null || entries.isEmpty()) {
            items.add(SectionItems.spacer());
        } else {
            for (ForumEntry entry : entries) {
                // The index is taken before the author label is added, so it points at that
                // entry's first row. For example, if the second entry is the first newer one, the
                // index is 3.
                if (firstNewIndex == null && lastVisit.before(entry.getDate())) {
                    firstNewIndex = items.size();
                }
                Spanned playerName = context.getEmojiParser().parse(entry.getAuthor().getName(context));
                items.add(SectionItems.labelValue(playerName, entry.getAuthor()));
                items.add(newObjectItem(2, entry).setSecondary(true).build());
                items.add(SectionItems.text(entry.getDate().format(context)));
            }
        }

        if (!thread.isClosed() && !getEnabled()) {
            items.add(SectionItems.spacer());
            items.add(newObjectItem(0, thread).setSelectable(!getEnabled()).build());
            items.add(SectionItems.spacer());
        }
    }

    public int getFirstNewIndex() {
        // With no newer entry this falls back to the last row index, or to 0 when items is null.
        return firstNewIndex != null ? firstNewIndex : items != null ? items.size() - 1 : 0;
    }

    public void setThread(ForumThread thread) {
        this.thread = thread;
    }
}
