package com.dorrefen.bk.model;

/**
 * What the parsed server records keep of the session: the clock offset that turns server times
 * into device times.
 */
public interface Board extends ModelContext {

    /** Server time minus device time, in milliseconds. */
    long getServerTimeOffset();
}
