/*
 * fail always throws, but it is declared void, so callers that must return a value still need a
 * statement after it.
 */
package com.dorrefen.bk.ext.exceptions;

/**
 * Thrown where the code is used in a way it was never meant to be (a programming error).
 */
public class DumbDeveloperException extends RuntimeException {

    public DumbDeveloperException(String message) {
        super(message);
    }

    public static void fail(String message) {
        throw new DumbDeveloperException(message);
    }
}
