/*
 * Shows a system message, looked up by id in the session database, and lets the user delete it.
 * MessageRows lays out the rows and MessageCells binds them, with this controller as the event
 * listener. On load, an unread message is reported as displayed to the server once, marked read
 * locally, and observers are told of the changed objects. Deleting releases the message on the
 * server, closes the screen and notifies observers in the same way.
 */
package com.dorrefen.bk.ui.messages.system;

import android.os.Bundle;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.SystemMessage;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.engine.net.NetworkException;

import java.util.ArrayList;
import java.util.List;

import app.section.cell.ButtonCell;
import app.section.cell.InteractiveCell;
import app.section.cell.SectionCellFactory;
import binding.BaseSection;
import network.NetworkRequest;
import sectionlist.Itemized;
import sectionlist.SectionItem;

/**
 * One system message: subject, date and text, and a button that deletes it. Opening it marks it
 * read on the server.
 */
public class SystemMessageController extends ListViewController implements BaseSection.EventListener {

    private static final String ARG_MESSAGE_ID = "messageId";
    /**
     * Row type of the delete button; MessageRows, MessageCells and handleEvent must all use this
     * same value.
     */
    private static final int DELETE = 1;

    private String messageId;
    /**
     * Keeps the displayed request to one per controller instance.
     */
    private boolean displayed;

    public static void openMessage(Controller parent, String messageId) {
        Bundle args = new Bundle(1);
        args.putString(ARG_MESSAGE_ID, messageId);
        parent.showController(SystemMessageController.class, args);
    }

    /** The rows of the message. */
    static class MessageRows extends sectionlist.BaseSection {
        @Override
        public SectionCellFactory getViewType(int subType) {
            return subType == DELETE ? SectionCellFactory.buttonFactory : null;
        }

        void build(BkSession session, SystemMessage message) {
            items = new ArrayList();
            items.add(SectionItem.SectionItems.infoText(message.getSubject()));
            // A message without a date simply has no date row.
            if (message.getDate() != null) {
                items.add(SectionItem.SectionItems.text(message.getDate().toDisplayString()));
            }
            items.add(SectionItem.SectionItems.text(message.getContent()));
            items.add(SectionItem.SectionItems.spacer());
            // The message itself is the payload of the delete row.
            items.add(newObjectItem(DELETE, message).build());
        }
    }

    static class MessageCells extends BaseSection {
        MessageCells(Itemized itemized, BkActivity activity, EventListener listener) {
            super(itemized, activity, listener);
        }

        @Override
        public void bindView(View view, SectionItem item) {
            // Only the delete button needs binding here; the text rows get no extra binding.
            if (item.getType() == DELETE) {
                ((ButtonCell) view).setPrimaryText(R.string.delete_message);
            }
        }
    }

    @Override
    public String getControllerName() {
        return "SystemMessageController";
    }

    @Override
    public void readArguments() {
        messageId = getArguments().getString(ARG_MESSAGE_ID);
        setObserverType(Controller.OBSERVER_TYPE.MESSAGE.key());
    }

    @Override
    protected int getTitleResId() {
        return R.string.system_messages;
    }

    private SystemMessage getMessage() {
        // The message is looked up afresh on every call rather than kept in a field.
        return (SystemMessage) getSession().database.getSystemMessages().findById(messageId);
    }

    @Override
    public void onLoad() {
        SystemMessage message = getMessage();
        // Nothing is sent for a missing message, one already read, or one this controller has
        // already handled.
        if (message == null || displayed || !message.isUnread()) {
            return;
        }
        displayed = true;
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private List changed;

            @Override
            public void execute() throws NetworkException {
                changed = session.displaySystemMessage(messageId);
            }

            @Override
            public void onStart() {
                SystemMessage shown = getMessage();
                if (shown != null) {
                    // The message is fetched again rather than captured, and it is marked read
                    // only if it still exists.
                    shown.markRead();
                }
                // Observers are told of the change using the list that execute got from the
                // session.
                Controller.notifyObservers(getContext(), changed);
            }
        }, false);
    }

    @Override
    protected List createSections() {
        List sections = new ArrayList(1);
        SystemMessage message = getMessage();
        if (message == null) {
            return sections;
        }
        MessageRows rows = new MessageRows();
        rows.build(getSession(), message);
        sections.add(new MessageCells(rows, getActivity(), this));
        return sections;
    }

    @Override
    public boolean handleEvent(SectionEvent event) {
        // Only a select event on the delete row starts the delete; other events return false.
        if (event.getItem().getType() != DELETE || !((InteractiveCell) event.getView()).isSelectEvent(event)) {
            return false;
        }
        final BkSession session = getSession();
        runRequest(new NetworkRequest() {
            private List changed;

            @Override
            public void execute() throws NetworkException {
                changed = session.releaseSystemMessage(messageId);
            }

            @Override
            public void onStart() {
                // The screen closes, and observers get the changed list from the release request.
                popController();
                Controller.notifyObservers(getContext(), changed);
            }
        });
        // The event counts as handled as soon as the request is handed to runRequest.
        return true;
    }
}
