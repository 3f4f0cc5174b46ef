/*
 * Builds the list rows for the alliance forum overview from a thread list and a date range set
 * beforehand. populate rebuilds items from scratch: first an optional newsfeed block, then either
 * a no-threads message or one row per thread.
 */
package forum;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.alliance.ForumThreadList;
import com.dorrefen.bk.ui.general.setting.SettingsController;

import app.section.cell.SectionCellFactory;
import sectionlist.SectionItem.SectionItems;
import sectionlist.ToggleSection;

import java.util.ArrayList;

public class ForumOverviewSection extends ToggleSection {
    private ForumThreadList threads = new ForumThreadList();
    private BkDeviceDate fromDate;
    private BkDeviceDate toDate;

    @Override
    public SectionCellFactory getViewType(int viewType) {
        switch (viewType) {
            case 0:
            case 1:
                return SectionCellFactory.PRIMARY_CELL;
        }

        return null;
    }

    public void populate(BkContext context) {
        items = new ArrayList<>();

        // The newsfeed block appears only when the user setting enables it and the player may read
        // the newsfeed. The same flag decides whether the threads header is added.
        boolean displayNewsfeed = SettingsController.isAllianceNewsfeedEnabled(context)
                && context.session.player.canReadNewsfeed();

        if (displayNewsfeed) {
            items.add(SectionItems.infoText(context.getString(R.string.lords_knights_threads)));

            // The result of isWithinRange becomes the row's flag. Rows are selectable only while
            // getEnabled() returns false.
            ForumSectionBinder.NewsfeedState state = new ForumSectionBinder.NewsfeedState(fromDate, isWithinRange());
            items.add(newObjectItem(1, state).setSelectable(!getEnabled()).build());
            items.add(SectionItems.spacer());
        }

        if (threads.isEmpty()) {
            items.add(SectionItems.text(context.getString(R.string.there_are_no_forum_threads_in_your_alliance)));
            // With no threads the method returns early, so the threads header is skipped even when
            // the newsfeed block is shown.
            return;
        }

        if (displayNewsfeed) {
            items.add(SectionItems.infoText(context.getString(R.string.forum_threads)));
        }


        for (ForumThread forumThread : threads) {
            items.add(newObjectItem(0, forumThread).setSelectable(!getEnabled()).build());
        }
    }

    protected boolean isWithinRange() {
        // False when either date is missing; equal times count as within range.
        return toDate != null &&
                fromDate != null &&
                toDate.getTime() >= fromDate.getTime();
    }


    public void setThreads(ForumThreadList threads) {
        this.threads = threads;
    }

    public void setFromDate(BkDeviceDate date) {
        this.fromDate = date;
    }

    public void setToDate(BkDeviceDate date) {
        this.toDate = date;
    }
}
