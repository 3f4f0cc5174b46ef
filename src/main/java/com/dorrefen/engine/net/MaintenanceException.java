/*
 * Unchecked exception for a 503 answer; getMessage returns the body text exactly as passed in.
 */
package com.dorrefen.engine.net;

/**
 * Thrown when the server answers 503; the message is the body text the server sent.
 */
public class MaintenanceException extends RuntimeException {

    public MaintenanceException(final String body) {
        super(body);
    }
}
