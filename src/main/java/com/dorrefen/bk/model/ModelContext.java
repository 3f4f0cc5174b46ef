package com.dorrefen.bk.model;

/**
 * The context the database hands to the records it loads (the session).
 */
public interface ModelContext {
}
