/*
 * Checked exception tagging a caught cause with its Type; because the message comes from the
 * cause, a null cause leaves it null.
 */
package com.dorrefen.engine.net;

/**
 * A failure while talking to the server (NETWORK) or while reading its answer (PARSING). The
 * message is the cause's toString, so callers can look for the cause's class and text in it.
 */
public class NetworkException extends Exception {

    /** Whether the transport or the parsing failed. */
    public final Type type;

    public NetworkException(final Throwable cause, final Type type) {
        super(cause);
        this.type = type;
    }

    public enum Type {NETWORK, PARSING}
}
