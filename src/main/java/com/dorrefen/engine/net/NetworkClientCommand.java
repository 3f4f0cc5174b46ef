/*
 * Built either from a description alone, leaving command and title null, or from a ClientCommand
 * with an optional title.
 */
package com.dorrefen.engine.net;

/**
 * Thrown when the server (or the client itself) answers a request with a client command or a
 * plain message that the UI has to show. The message is the command's message, and the command
 * is also its cause.
 */
public class NetworkClientCommand extends RuntimeException {

    private final ClientCommand clientCommand;
    private final String title;

    public NetworkClientCommand(final String description) {
        super(description);
        this.clientCommand = null;
        this.title = null;
    }

    public NetworkClientCommand(final ClientCommand command) {
        this(command, null);
    }

    public NetworkClientCommand(final ClientCommand command, final String title) {
        // A null command gives a null message and no cause; initCause runs here only, since a
        // cause can be set once.
        super(command != null ? command.message : null);
        this.clientCommand = command;
        this.title = title;
        if (command != null) {
            initCause(command);
        }
    }

    public ClientCommand getClientCommand() {
        return clientCommand;
    }

    /**
     * Returns the same text as getMessage.
     */
    public String getDescription() {
        return getMessage();
    }

    public String getTitle() {
        return title;
    }
}
