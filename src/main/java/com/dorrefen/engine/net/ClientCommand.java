/*
 * Parsed form of a server client command, unchecked so it can be thrown. The should methods each
 * test one bit of action, and Builder makes commands on the client. getMessage returns the message
 * field, not a constructor message.
 */
package com.dorrefen.engine.net;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import plist.PlistReader;

/**
 * A command the server sends under "clientCommand": a message and an action bit mask telling the
 * client what to do once the message was shown (1 show, 2 release memory, 4 clear the activity,
 * 8 refresh the session).
 */
public class ClientCommand extends RuntimeException {

    /**
     * Flags combine by OR; action 5 is 1 + 4, so shouldShowMessage and shouldClearActivity are
     * true while bits 2 and 8 are false.
     */
    public static final int ACTION_SHOW_MESSAGE = 1;
    public static final int ACTION_RELEASE_MEMORY = 2;
    public static final int ACTION_CLEAR_ACTIVITY = 4;
    public static final int ACTION_REFRESH_SESSION = 8;

    public int action;
    public String message;
    public boolean isLocalized;

    public ClientCommand() {
    }

    /**
     * Missing keys keep the new command's defaults: null message, action 0 and isLocalized false;
     * a non-dictionary yields that command, which asks for nothing.
     */
    public static ClientCommand parse(NSObject plist) {
        ClientCommand command = new ClientCommand();
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            command.message = PlistReader.getString(dict, "message", command.message);
            command.action = PlistReader.getInt(dict, "action", command.action);
            command.isLocalized = PlistReader.getBoolean(dict, "isLocalized", command.isLocalized);
        }
        return command;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public boolean shouldShowMessage() {
        return (action & ACTION_SHOW_MESSAGE) != 0;
    }

    public boolean shouldReleaseMemory() {
        return (action & ACTION_RELEASE_MEMORY) != 0;
    }

    public boolean shouldClearActivity() {
        return (action & ACTION_CLEAR_ACTIVITY) != 0;
    }

    public boolean shouldRefreshSession() {
        return (action & ACTION_REFRESH_SESSION) != 0;
    }

    /** A command that ends the session (the activity is cleared and the player logs in anew). */
    public boolean isTerminating() {
        // Only the clear-activity bit decides: action 4 or 12 terminates, action 9 does not.
        return shouldClearActivity();
    }

    @Override
    public String toString() {
        return "ClientCommand{action=" + action + ", message=" + message + "}";
    }

    /** Builds a command of the client's own; one built from a message shows it. */
    public static class Builder {
        private final ClientCommand command = new ClientCommand();

        private Builder() {
            // A built command shows its message unless action replaces this default.
            command.action = ACTION_SHOW_MESSAGE;
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder message(String message) {
            command.message = message;
            return this;
        }

        /**
         * Replaces the whole mask rather than adding to it, so action(8) drops the show bit set by
         * the constructor.
         */
        public Builder action(int action) {
            command.action = action;
            return this;
        }

        /**
         * Returns the same instance on every call; later builder calls change a command already
         * built.
         */
        public ClientCommand build() {
            return command;
        }
    }
}
