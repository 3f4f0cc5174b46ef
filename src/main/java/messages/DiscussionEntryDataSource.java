/*
 * Turns one discussion into a chronological list of rows. Messages and member changes are wrapped
 * in TimelineEntry objects, sorted by date and emitted as rows. When more than one member remains,
 * the list is framed by a participant-count row and a reply button. setDiscussion, and optionally
 * setLastReadDate, must be called before loadEntries. While loading, the position of the first
 * message newer than the last-read date is recorded so that getUnreadPosition can report it.
 * Subtypes 0, 2 and 4 are the reply button, the message body and the participant count; all other
 * rows come from the shared item builders.
 */
package messages;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionMemberChange;
import com.dorrefen.bk.model.PublicPlayer;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;
import app.util.AppLogger;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DiscussionEntryDataSource extends BaseSection {
    private Discussion discussion;
    private Date lastReadDate;
    private Integer unreadIndex;

    @Override
    public SectionCellFactory getViewType(int subType) {
        if (subType != 0) {
            if (subType != 2) {
                if (subType != 4) {
                    return null;
                }
                return SectionCellFactory.primaryCellFactory;
            }
            return SectionCellFactory.linkifiedTextCellFactory;
        }
        return SectionCellFactory.buttonCellFactory;
    }

    public void loadEntries(BkContext context) {
        // The list is replaced even when there is no discussion, so a null discussion yields an
        // empty list rather than rows from an earlier load.
        this.items = new ArrayList();
        Discussion discussion2 = this.discussion;
        if (discussion2 != null) {
            // Reset so that each load recomputes the unread marker, because addMessageEntry only
            // sets it while it is null.
            this.unreadIndex = null;
            int membersLength = discussion2.getMembers().length;
            // The count row and the reply button appear only with at least two members; a
            // single-member discussion instead ends with a text row.
            if (membersLength > 1) {
                List<SectionItem> sectionItems = this.items;
                sectionItems.add(newObjectItem(4, Integer.valueOf(membersLength)).build());
            }
            for (TimelineEntry entry : buildEntries(this.discussion)) {
                // Each TimelineEntry holds exactly one of the two payloads, and these checks pick
                // the matching row builder.
                if (entry.message != null) {
                    addMessageEntry(context, entry.message);
                } else if (entry.participantEvent != null) {
                    addParticipantEntry(context, entry.participantEvent);
                }
            }
            if (membersLength > 1) {
                List<SectionItem> sectionItems2 = this.items;
                sectionItems2.add(SectionItem.SectionItems.spacer());
                List<SectionItem> sectionItems3 = this.items;
                sectionItems3.add(newObjectItem(0, this.discussion).build());
                return;
            }
            List<SectionItem> sectionItems4 = this.items;
            sectionItems4.add(SectionItem.SectionItems.text(context.getString(R.string.you_are_the_only_remaining_member_of_this_discussion)));
        }
    }

    /**
     * When no message is newer than the last-read date, this falls back to the last row's index,
     * so 9 rows give 8 and an empty list gives -1. Before any load it returns 0.
     */
    public int getUnreadPosition() {
        Integer num = this.unreadIndex;
        if (num != null) {
            return num.intValue();
        }
        List<SectionItem> sectionItems = this.items;
        if (sectionItems != null) {
            return sectionItems.size() - 1;
        }
        return 0;
    }

    public void setDiscussion(Discussion discussion2) {
        this.discussion = discussion2;
    }

    public void setLastReadDate(Date date) {
        this.lastReadDate = date;
    }

    /**
     * Each message becomes up to three rows: a sender label tagged with the player (which the
     * listener uses to open profiles), the body as a secondary subtype-2 row, and a time row when
     * the message has a date.
     */
    private void addMessageEntry(BkContext context, com.dorrefen.bk.model.DiscussionEntry entry) {
        PublicPlayer sender = entry.getSender();
        String text = sender.getDisplayName(context);
        BkDeviceDate time = entry.getDate();
        // The first message dated strictly after lastReadDate marks the unread position, using the
        // index its label row is about to take; with 5 rows already present, that index is 5. If
        // either date is missing, nothing is marked.
        if (this.unreadIndex == null) {
            Date date = this.lastReadDate;
            if (!(date == null || time == null || !date.before(time))) {
                this.unreadIndex = this.items.size();
            }
        }
        this.items.add(SectionItem.SectionItems.labelValue(context.getTextFormatter().format(text), sender));
        this.items.add(super.newObjectItem(2, entry).secondary(true).build());
        if (time != null) {
            this.items.add(SectionItem.SectionItems.text(time.toDisplayString(context)));
        }
    }

    /**
     * Member changes that yield no text, such as an unknown type or an empty target list, add no
     * row.
     */
    private void addParticipantEntry(BkContext context, DiscussionMemberChange participantEvent) {
        String text = buildParticipantText(context, participantEvent);
        if (text != null) {
            this.items.add(SectionItem.SectionItems.text(text));
        }
    }

    /** Joins the names of all but the last player with ", ". */
    private String joinPlayerNames(BkContext context, PublicPlayer[] targetPlayerArray) {
        StringBuilder names = new StringBuilder();
        if (targetPlayerArray.length > 1) {
            for (int i = 0; i < targetPlayerArray.length - 1; i++) {
                names.append(targetPlayerArray[i].getDisplayName(context));
                names.append(", ");
            }
            names.setLength(names.length() - 2);
        }
        return names.toString();
    }

    /**
     * Messages and member changes are collected into one list and sorted by date. Collections.sort
     * is stable, so a message and a change with equal dates keep messages first, as they were
     * added.
     */
    private ArrayList<TimelineEntry> buildEntries(Discussion discussion2) {
        AbstractCollection<com.dorrefen.bk.model.DiscussionEntry> entries = discussion2.getEntries();
        DiscussionMemberChange[] changes = discussion2.getMemberChanges();
        ArrayList<TimelineEntry> entries2 = new ArrayList<>();
        for (com.dorrefen.bk.model.DiscussionEntry entry : entries) {
            entries2.add(new TimelineEntry(entry.getDate(), entry));
        }
        for (DiscussionMemberChange change : changes) {
            entries2.add(new TimelineEntry(change.getDate(), change));
        }
        Collections.sort(entries2, new Comparator<TimelineEntry>() {
            public int compareEntries(TimelineEntry lhs, TimelineEntry rhs) {
                // A comparison that throws, for example on a null date, is logged and treated as
                // equal so the sort can carry on.
                try {
                    return lhs.date.compareTo(rhs.date);
                } catch (Exception e) {
                    AppLogger.logError(DiscussionEntryDataSource.class.getName(), e.getMessage(), e);
                    return 0;
                }
            }

            @Override
            public int compare(TimelineEntry lhs, TimelineEntry rhs) {
                return compareEntries(lhs, rhs);
            }
        });
        return entries2;
    }

    /**
     * Type 0 selects the added-to-participants strings and type 1 the removed ones; any other type
     * returns null. A single target gets the one-name string. Several targets are split into a
     * comma-joined head and the last name, so targets A, B and C give "A, B" and "C". An empty
     * target array is logged and yields null.
     */
    protected String buildParticipantText(BkContext context, DiscussionMemberChange participantEvent) {
        PublicPlayer actionPlayer = participantEvent.getActor();
        PublicPlayer[] targetPlayers = participantEvent.getTargets();
        int state = participantEvent.getType();
        boolean singlePlayer = targetPlayers.length == 1;
        if (state == 0) {
            if (singlePlayer) {
                return context.getString(R.string.x1_s_has_been_added_to_the_list_of_participants_by_x2_s, targetPlayers[0].getDisplayName(context), actionPlayer.getDisplayName(context));
            } else if (targetPlayers.length > 0) {
                String lastPlayerName = targetPlayers[targetPlayers.length - 1].getDisplayName(context);
                String names = joinPlayerNames(context, targetPlayers);
                return context.getString(R.string.x1_s_and_x2_s_have_been_added_to_the_list_of_participants_by_x3_s, names, lastPlayerName, actionPlayer.getDisplayName(context));
            } else {
                String message = "targetPlayerArray length is 0 - " + participantEvent.getId();
                AppLogger.logError("DiscussionEntryDataSource", message, new ArrayIndexOutOfBoundsException(message));
                return null;
            }
        } else if (state != 1) {
            return null;
        } else {
            // When the single target is the actor, the left-the-discussion string is used instead
            // of the removed-by string.
            if (singlePlayer && actionPlayer.isSamePlayer(targetPlayers[0])) {
                return context.getString(R.string.x1_s_left_the_discussion, actionPlayer.getDisplayName(context));
            } else if (singlePlayer) {
                return context.getString(R.string.x1_s_has_been_removed_from_the_list_of_participants_by_x2_s, targetPlayers[0].getDisplayName(context), actionPlayer.getDisplayName(context));
            } else if (targetPlayers.length > 0) {
                String lastPlayerName2 = targetPlayers[targetPlayers.length - 1].getDisplayName(context);
                String names2 = joinPlayerNames(context, targetPlayers);
                return context.getString(R.string.x1_s_and_x2_s_have_been_removed_from_the_list_of_participants_by_x3_s, names2, lastPlayerName2, actionPlayer.getDisplayName(context));
            } else {
                String message2 = "targetPlayerArray length is 0 - " + participantEvent.getId();
                AppLogger.logError("DiscussionEntryDataSource", message2, new ArrayIndexOutOfBoundsException(message2));
                return null;
            }
        }
    }

    /**
     * The constructor used decides which one of message and participantEvent is set; the other
     * stays null. The date is the sort key.
     */
    private static class TimelineEntry {
        public final Date date;
        public final com.dorrefen.bk.model.DiscussionEntry message;
        public final DiscussionMemberChange participantEvent;

        public TimelineEntry(Date date2, com.dorrefen.bk.model.DiscussionEntry message2) {
            this.date = date2;
            this.message = message2;
            this.participantEvent = null;
        }

        public TimelineEntry(Date date2, DiscussionMemberChange participantEvent2) {
            this.date = date2;
            this.message = null;
            this.participantEvent = participantEvent2;
        }
    }
}
