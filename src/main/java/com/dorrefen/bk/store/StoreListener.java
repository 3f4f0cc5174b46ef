package com.dorrefen.bk.store;

/**
 * Hears what a store manager does; set with {@link StoreManager#setListener}.
 */
public interface StoreListener {
}
