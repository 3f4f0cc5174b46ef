/*
 * Shows the player's system messages and discussions in one list, opens a chosen entry and lets
 * the user pick entries to delete. onStart loads messages through an AsyncNetworkTask when none
 * have been loaded yet or the session reports new ones, then wraps the session's lists in a
 * MessagesAdapter with system messages first and discussions after them. A row tap either toggles
 * that row's selection in edit mode, or maps the row position back to a system message or
 * discussion, fetches it and opens a detail controller. The edit flag and delete button are
 * static, so the nested adapter and all instances share them, while the selection lives in
 * whichever adapter is current.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.Message;
import com.dorrefen.bk.model.Message.Messages;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;

public class MessagesController extends Controller {

    private ListView list;

    /**
     * -1 means messages have never been loaded, which makes onStart load them; loadMessages sets
     * it to 0 once a load has finished.
     */
    private int unread = -1;
    private static Button deleteButton;
    private RelativeLayout editMenu;
    /**
     * Static so the static MessagesAdapter can read it while drawing rows; onCreate resets it to
     * false.
     */
    private static boolean editMode;

    @Override
    public void onCreate() {
        super.onCreate();

        setTitle(R.string.messages);
        setRightButton(android.R.drawable.ic_menu_edit, editListener);
        // The reports shortcut is added only in the phone format.
        if (format() == Format.PHONE) {
            setLeftButton(R.drawable.bar_reports, reportListener);
        }

        editMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View insertView = inflater.inflate(R.layout.controller_messages, null);

        editMenu = (RelativeLayout) insertView.findViewById(R.id.edit_menu);
        // editMenu must be assigned first, because prepareEditMenu looks up the delete button
        // inside it.
        prepareEditMenu();
        return insertView;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        list = (ListView) getView().findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each row's tag holds its adapter position, set in getView; onShowDiscussion
                // turns that position back into a system message or a discussion.
                if (editMode) {
                    onMessageSelect(view);
                } else {
                    Integer messageIdx = (Integer) view.getTag();
                    onShowDiscussion(messageIdx);
                }
            }
        });
    }

    /** Asynchronously loads all messages */
    public void loadMessages() {

        AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                Session.current.getMessages();
            }

            @Override
            public void onPostExecute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        unread = 0;

                        // The unread total adds both lists, e.g. 2 unread discussions and 1 unread
                        // system message store 3 in the session.
                        int count = Session.current.discussions.getUnreadMessagesCount() + Session.current.systemMessages.getUnreadMessagesCount();

                        Session.current.unreadDiscussionCount = count;
                        Session.current.newMessagesFound = false;

                        // Observers are notified on a separate thread rather than on the UI thread
                        // this block runs on.
                        runOnExtraThread(new Runnable() {
                            @Override
                            public void run() {
                                Session.current.notifyObservers();
                            }
                        });

                        list = (ListView) getView().findViewById(R.id.list);
                        // A fresh adapter starts with an empty selection, so the button text below
                        // always shows a count of 0 at this point.
                        ListAdapter adapter = new MessagesAdapter(getContext(), new Messages(Session.current.discussions), Session.current.systemMessages);
                        list.setAdapter(adapter);
                        Messages checked = ((MessagesAdapter) list.getAdapter()).getCheckedItems();
                        deleteButton.setText(getString(R.string.delete_entries_ld, checked.size()));

                        setScrollPos(list);
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on the first start and again whenever the session has flagged new messages;
        // otherwise the last loaded list is kept.
        if (unread == -1 || Session.current.newMessagesFound) {
            loadMessages();
        }
    }

    @Override
    public void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list = (ListView) getView().findViewById(R.id.list);
                // The adapter is rebuilt on every refresh, which drops any selection, so the
                // delete count is reset to match.
                ListAdapter adapter = new MessagesAdapter(getContext(), Session.current.discussions, Session.current.systemMessages);
                list.setAdapter(adapter);
                Messages checked = ((MessagesAdapter) list.getAdapter()).getCheckedItems();
                deleteButton.setText(getString(R.string.delete_entries_ld, checked.size()));
            }
        });
        super.refresh();
    }

    private final View.OnClickListener editListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            editMode = !editMode;
            if (editMode) {
                // The same listener is registered again with a new icon, so this button keeps
                // toggling between entering and leaving edit mode.
                setRightButton(android.R.drawable.ic_menu_close_clear_cancel, this);
                // This count is soon replaced, because the refresh below builds a new adapter with
                // no selection.
                deleteButton.setText(getString(R.string.delete_entries_ld, ((MessagesAdapter) list.getAdapter()).getCheckedItems().size()));
                editMenu.setVisibility(View.VISIBLE);
            } else {
                setRightButton(android.R.drawable.ic_menu_edit, this);
                editMenu.setVisibility(View.GONE);
                ((MessagesAdapter) list.getAdapter()).getCheckedItems().clear();
            }
            // Refreshing rebuilds the rows so their check icons follow the new editMode value.
            refresh();
            ((TitleController) getParentController()).updateTitlebar();
        }
    };

    private final View.OnClickListener reportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentController().openController(ReportsController.class, new Bundle());
        }
    };

    /**
     * Lists the system messages first and then the discussions, and picks for each row a top,
     * middle, bottom or single background so each of the two groups is drawn as its own block. It
     * also holds the set of rows checked in edit mode.
     */
    public static class MessagesAdapter extends BaseAdapter {

        private static final int TOP = 0;
        private static final int MID = 1;
        private static final int BOT = 2;
        private static final int SINGLE = 3;

        /**
         * Reporting four view types makes ListView hand getView only recycled rows of the same
         * type, so their layout and background already fit.
         */
        private static final int VIEW_TYPES = 4;

        private final Messages messageList;
        private final Messages selectedMessages;

        /**
         * Index of the last system message in the combined list, or -1 when there are none.
         */
        private final int lastPositionInFirstList;
        private final Context ctx;

        public MessagesAdapter(Context ctx, Messages list, Messages opt) {
            this.ctx = ctx;

            messageList = new Messages();
            selectedMessages = new Messages();

            if (opt != null && opt.size() > 0) {
                lastPositionInFirstList = opt.size() - 1;
            } else {
                lastPositionInFirstList = -1;
            }

            // System messages go first, and onShowDiscussion depends on this same order to map
            // positions back to messages.
            messageList.addAll(opt);
            messageList.addAll(list);
        }

        @Override
        public int getCount() {
            return messageList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The message id, as an int, is used as the row id.
            return messageList.get(position).id.intValue();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A view is inflated and given its background only when none is recycled, because a
            // recycled view already has both.
            if (v == null) {
                LayoutInflater li;
                switch (getItemViewType(position)) {
                    case TOP:
                        li = LayoutInflater.from(ctx);
                        v = li.inflate(R.layout.view_report_top, parent, false);
                        v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
                        break;
                    case MID:
                        li = LayoutInflater.from(ctx);
                        v = li.inflate(R.layout.view_report, parent, false);
                        v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_mid);
                        break;
                    case BOT:
                        li = LayoutInflater.from(ctx);
                        v = li.inflate(R.layout.view_report_bottom, parent, false);
                        v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_bot);
                        break;
                    // A single row reuses the top layout but gets the single background.
                    case SINGLE:
                        li = LayoutInflater.from(ctx);
                        v = li.inflate(R.layout.view_report_top, parent, false);
                        v.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_single);
                        break;
                }
            }
            final Message msg = messageList.get(position);

            final ImageView icon = (ImageView) v.findViewById(R.id.icon);
            final TextView label = (TextView) v.findViewById(R.id.label);
            final TextView sub = (TextView) v.findViewById(R.id.sub);
            final ImageView check = (ImageView) v.findViewById(R.id.right_icon);

            if (msg.unread) {
                icon.setImageResource(R.drawable.message_unread);
            } else {
                icon.setImageResource(R.drawable.message_read);
            }

            label.setText(msg.title);
            sub.setText(DateFormat.getDateFormat(ctx).format(msg.lastEntryDate) + " " + DateFormat.getTimeFormat(ctx).format(msg.lastEntryDate));

            v.setTag(position);

            // The check icon is set only in edit mode; it shows when the message is in
            // selectedMessages.
            if (editMode) {
                check.setImageResource(R.drawable.confirmation_icon);
                if (!selectedMessages.contains(msg)) {
                    check.setVisibility(View.GONE);
                } else {
                    check.setVisibility(View.VISIBLE);
                }
            }

            return v;
        }

        @Override
        public int getItemViewType(int position) {
            boolean top, bot;
            // With 2 system messages and 3 discussions, lastPositionInFirstList is 1, so positions
            // 0 and 2 are tops, 1 and 4 are bottoms and 3 is a middle. With no system messages it
            // is -1, so position 0 is still the top and no position matches the bottom check for
            // the first group.
            if (position == 0 || position == lastPositionInFirstList + 1) {
                top = true;
            } else {
                top = false;
            }
            if (position == messageList.size() - 1 || position == lastPositionInFirstList) {
                bot = true;
            } else {
                bot = false;
            }
            // A group with a single entry is both top and bottom, which gives SINGLE.
            if (top && bot) {
                return SINGLE;
            }
            if (top) {
                return TOP;
            }
            if (bot) {
                return BOT;
            }
            return MID;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        public Messages getCheckedItems() {
            return selectedMessages;
        }

        /**
         * Adds or removes the message at this adapter position, so idx must be a position in the
         * combined list.
         */
        public void setSelected(boolean selected, Integer idx) {
            if (selected) {
                selectedMessages.add(messageList.get(idx));
            } else {
                selectedMessages.remove(messageList.get(idx));
            }
        }
    }

    /** Prepares the edit menu. */
    public void prepareEditMenu() {

        // Stored in a static field that loadMessages, refresh and the listeners read to show how
        // many entries are checked.
        deleteButton = (Button) editMenu.findViewById(R.id.delete_button);

        View.OnClickListener deleteListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDeleteMessages();
            }
        };
        deleteButton.setOnClickListener(deleteListener);
    }

    public void onDeleteMessages() {
        final Messages deletedMessages = new Messages();
        final Messages deletedSystemMessages = new Messages();

        Messages checked = ((MessagesAdapter) list.getAdapter()).getCheckedItems();
        if (checked.size() > 0) {

            for (Message checkedMessage : checked) {
                // Checked items are split by whether the session's discussion list contains them;
                // anything else is counted as a system message.
                if (Session.current.discussions.contains(checkedMessage)) {
                    deletedMessages.add(checkedMessage);
                } else {
                    deletedSystemMessages.add(checkedMessage);
                }
            }

            AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
                @Override
                public void doNetwork() throws NetworkException, NetworkError {
                    // Each group is sent as its own key string, so discussions and system messages
                    // are deleted in one request.
                    Session.current.deleteMessages(deletedMessages.keysToUrlString(), deletedSystemMessages.keysToUrlString());
                }
            };

            // Nothing is sent when no entry is checked.
            AsyncNetworkTask.run(getActivity(), task);
        }
    }

    public void onMessageSelect(final View view) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView check = (ImageView) view.findViewById(R.id.right_icon);
                Integer idx = (Integer) view.getTag();

                // The row's current check visibility decides the new state, so the icon and the
                // adapter's selection are flipped together.
                boolean selected = check.getVisibility() == View.VISIBLE;

                if (selected) {
                    check.setVisibility(View.GONE);
                } else {
                    check.setVisibility(View.VISIBLE);
                }

                ((MessagesAdapter) list.getAdapter()).setSelected(!selected, idx);

                Messages checked = ((MessagesAdapter) list.getAdapter()).getCheckedItems();
                deleteButton.setText(getString(R.string.delete_entries_ld, checked.size()));
            }
        });
    }

    public void onShowDiscussion(int idx) {

        // Stays 0 when there are no system messages, so every index then maps straight to a
        // discussion.
        int systemMessagesSize = 0;
        if (Session.current.systemMessages != null) {
            systemMessagesSize = Session.current.systemMessages.size();
        }

        // System messages come first in the list, discussions follow
        if (Session.current.systemMessages != null && idx < Session.current.systemMessages.size()) {
            loadSystemMessage(Session.current.systemMessages.get(idx));
        } else {
            // With 2 system messages, a tap on index 3 opens discussions.get(1).
            loadMessage(Session.current.discussions.get(idx - systemMessagesSize));
        }
    }

    public void loadMessage(final Message discussion) {

        AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                // The discussion's entries are fetched off the UI thread before the detail screen
                // opens.
                Session.current.getDiscussionEntries(discussion.id);
            }

            @Override
            public void onPostExecute() {
                // display screen

                Bundle args = new Bundle();
                args.putSerializable("currentDiscussion", discussion);
                // The detail controller gets the message under the key currentDiscussion.
                getParentController().openController(DetailedMessageController.class, args);
            }
        };

        AsyncNetworkTask.run(getActivity(), task);
    }

    public void loadSystemMessage(final Message discussion) {

        AsyncNetworkTask.NetworkTask task = new AsyncNetworkTask.NetworkTask() {
            @Override
            public void doNetwork() throws NetworkException, NetworkError {
                // Fetches the system message by its id before its screen is opened.
                Session.current.getSystemMessage(discussion.id);
            }

            @Override
            public void onPostExecute() {
                // display screen

                Bundle args = new Bundle();
                args.putSerializable("currentDiscussion", discussion);
                // Uses the same currentDiscussion key as loadMessage, but opens
                // SystemMessageController instead.
                getParentController().openController(SystemMessageController.class, args);
            }
        };

        AsyncNetworkTask.run(getActivity(), task);
    }
}
