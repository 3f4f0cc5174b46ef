/*
 * Lets views follow the chat: messages in and out, and the connection state.
 */
package com.dorrefen.bk.service.chat;

/**
 * Receives chat events from the {@link ChatManager}; every call arrives on the main thread.
 */
public interface IChatListener {

    /**
     * LINE_OFF is the state at the start and after a disconnect; STOPPED follows a failure.
     */
    enum State {
        LINE_OFF, CONNECTING, CONNECTED, RECONNECTED, STOPPED
    }

    void onMessageReceived(Record record);

    void onMessageSent(Record record);

    void onMessageFailed(Record record);

    void onStateChanged(State state);
}
