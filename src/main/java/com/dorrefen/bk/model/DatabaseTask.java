/*
 * A unit of work on a SQLite database that returns a cursor for queries; it reports itself as not
 * writing unless it overrides isWriteOperation.
 */
package com.dorrefen.bk.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A piece of work on the app's local database.
 */
public interface DatabaseTask {

    /** Runs the work; a query answers with its cursor, other work with null. */
    Cursor run(SQLiteDatabase db);

    default boolean isWriteOperation() {
        return false;
    }
}
