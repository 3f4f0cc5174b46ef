/*
 * A singleton that owns the alliance chat connection. ChatClient results arrive through the
 * ResultReceiver, are posted to the main thread and handled in onClientResult. That method updates
 * the state, keeps up to MAX_RECORDS received records and notifies every listener. connect joins
 * the room only when the session's player has an alliance and the settings name a chat host.
 * disconnect and reconnect mark the close as intended with the closing flag, so the close event
 * that follows does not turn into STOPPED.
 */
package com.dorrefen.bk.service.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import app.pelnefen.PlayerProfile;
import app.util.AppLogger;

import chat.ChatClient;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.alliance.Alliance;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the alliance chat of the current session: connects the {@link ChatClient} to the room of
 * the player's alliance, stores the latest records and passes every event to its listeners on the
 * main thread. A failed or closed connection is reported as {@link IChatListener.State#STOPPED}.
 */
public final class ChatManager {

    private static final String TAG = "ChatManager";
    private static final int MAX_RECORDS = 100;

    private static final ChatManager INSTANCE = new ChatManager();

    private final ChatClient client = ChatClient.getInstance();
    private final List<IChatListener> listeners = new ArrayList<IChatListener>();
    /**
     * Holds the newest 100 received records; older ones drop out as new ones arrive.
     */
    private final LimitedLinkedList<Record> records = new LimitedLinkedList<Record>(MAX_RECORDS);
    /**
     * Only setState changes it, and listeners hear each change.
     */
    private IChatListener.State state = IChatListener.State.LINE_OFF;
    // Set while a connection is closed on purpose, so its close event does not count as a failure.
    private boolean closing;

    private final Handler main = new Handler(Looper.getMainLooper());

    // The listeners touch views: the results reach them on the main thread, whichever thread sent them.
    private final ResultReceiver receiver = new ResultReceiver(main) {
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            main.post(() -> onClientResult(resultCode, resultData));
        }
    };

    private ChatManager() {
        client.setReceiver(receiver);
    }

    public static ChatManager getInstance() {
        return INSTANCE;
    }

    /** Same as {@link #getInstance()}. */
    public static ChatManager b() {
        return INSTANCE;
    }

    /**
     * Leaves the room and forgets its records, e.g. when the player changes alliance or the
     * session ends. The next {@link #connect} joins the room anew.
     */
    public static void reset(BkContext context) {
        // The context is not used.
        INSTANCE.disconnect();
    }

    /**
     * closing is set only when there is a live connection, since only then a close event follows.
     * Records and state are reset either way.
     */
    private void disconnect() {
        if (client.isConnected2()) {
            closing = true;
            client.disconnect2();
        }
        records.clear();
        setState(IChatListener.State.LINE_OFF);
    }

    /** Joins the chat room of the player's alliance unless already connected or connecting. */
    public void connect(BkContext context) {
        // Returns without change while the connection is live or while CONNECTING, so repeated
        // calls do not open a second connection.
        if (isConnected() || state == IChatListener.State.CONNECTING) {
            return;
        }
        // A player without an alliance leaves the state as it is. A missing host, alliance or
        // world below sets STOPPED.
        if (context == null || context.session == null || context.session.player == null
                || !context.session.player.isInAlliance()) {
            return;
        }
        String host = null;
        int port = 0;
        if (context.session.settings != null && context.session.settings.chatConfig != null) {
            host = context.session.settings.chatConfig.host;
            port = context.session.settings.chatConfig.port;
        }
        Alliance alliance = context.session.player.getAlliance();
        PlayerProfile world = context.worldManager.getCurrentProfile();
        if (TextUtils.isEmpty(host) || alliance == null || world == null) {
            AppLogger.logDebug(TAG, "chat not available: no chat server or alliance");
            setState(IChatListener.State.STOPPED);
            return;
        }
        // Cleared so that a close event of this new connection counts as a failure.
        closing = false;
        setState(IChatListener.State.CONNECTING);
        try {
            // A fresh connection for every join, so no old connection listener fires twice.
            client.configure(host, port > 0 ? port : 5222);
            client.connect2(alliance.getId(), context.accountManager, alliance, world);
        } catch (RuntimeException e) {
            AppLogger.logWarning(TAG, "chat connect failed", e);
            // A failed start reports STOPPED at once instead of waiting for a close event.
            setState(IChatListener.State.STOPPED);
        }
    }

    /** Starts a new connection after the last one stopped. */
    public void reconnect(BkContext context) {
        boolean wasConnected = client.isConnected2();
        if (wasConnected) {
            closing = true;
            client.disconnect2();
        }
        // Setting LINE_OFF first lets connect pass its CONNECTING check, e.g. when an earlier
        // attempt is still CONNECTING.
        setState(IChatListener.State.LINE_OFF);
        connect(context);
        // The close event of the old connection is still to come.
        if (wasConnected) {
            // connect clears closing, so it has to be set again after the call.
            closing = true;
        }
    }

    /**
     * Makes the records of the room available: the room sends its history when it is joined, so
     * this connects when there is no connection yet.
     */
    public void loadMessages(BkContext context) {
        if (!isConnected()) {
            connect(context);
        }
    }

    public boolean isConnected() {
        // The last reported state and the client must agree. A client that dropped before its
        // close event arrives counts as not connected.
        return (state == IChatListener.State.CONNECTED || state == IChatListener.State.RECONNECTED)
                && client.isConnected2();
    }

    public IChatListener.State getState() {
        return state;
    }

    public LimitedLinkedList<Record> getRecords() {
        return records;
    }

    public void addListener(IChatListener listener) {
        // Duplicates are ignored, so each listener hears every event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IChatListener listener) {
        listeners.remove(listener);
    }

    /** Sends a text to the room as the session's player; the result reaches the listeners. */
    public void sendMessage(BkSession session, String text) {
        Record record = new Record();
        record.setContent(text);
        // The record carries no id. The session and its player are used without null checks.
        record.setSender(session.player.getId());
        record.setTimestamp(System.currentTimeMillis());
        if (!client.isConnected2()) {
            // Without a connection every listener gets onMessageFailed at once and nothing is
            // sent.
            for (IChatListener l : new ArrayList<IChatListener>(listeners)) {
                l.onMessageFailed(record);
            }
            return;
        }
        client.sendMessage2(record);
    }

    /** The name of the player with the given id, or the id when the player is not known yet. */
    public String getSenderName(BkContext context, int senderId) {
        PublicPlayer player = null;
        if (context != null && context.session != null && context.session.database != null) {
            player = context.session.database.getPlayer(senderId);
        }
        // For example, an unknown id 42 gives "42".
        return player != null ? player.getName(context) : String.valueOf(senderId);
    }

    /** Same as {@link #getSenderName(BkContext, int)}. */
    public String c(BkContext context, int senderId) {
        return getSenderName(context, senderId);
    }

    private void setState(IChatListener.State newState) {
        // Repeating the current state notifies no one.
        if (state == newState) {
            return;
        }
        state = newState;
        // Listeners are called on a copy, so a listener can add or remove listeners inside its
        // callback.
        for (IChatListener l : new ArrayList<IChatListener>(listeners)) {
            l.onStateChanged(newState);
        }
    }

    // Codes of ChatClient: 1/2 send ok/failed, 3 message, 4 connected, 6 reconnected, 7 closed.
    private void onClientResult(int code, Bundle data) {
        // The record is null when the bundle or its "message" entry is missing; the send results
        // pass it on as null.
        Record record = data != null ? (Record) data.getSerializable("message") : null;
        switch (code) {
            case 1:
                for (IChatListener l : new ArrayList<IChatListener>(listeners)) {
                    l.onMessageSent(record);
                }
                break;
            case 2:
                for (IChatListener l : new ArrayList<IChatListener>(listeners)) {
                    l.onMessageFailed(record);
                }
                break;
            case 3:
                // A message without a record is dropped. Adding beyond 100 removes the oldest
                // record.
                if (record != null) {
                    records.add(record);
                    for (IChatListener l : new ArrayList<IChatListener>(listeners)) {
                        l.onMessageReceived(record);
                    }
                }
                break;
            case 4:
                setState(IChatListener.State.CONNECTED);
                break;
            case 6:
                setState(IChatListener.State.RECONNECTED);
                break;
            case 7:
                // An intended close uses up the flag once and leaves the state unchanged; any
                // other close reports STOPPED.
                if (closing) {
                    closing = false;
                } else {
                    setState(IChatListener.State.STOPPED);
                }
                break;
            default:
                AppLogger.logDebug(TAG, "unknown chat result " + code);
        }
    }
}
