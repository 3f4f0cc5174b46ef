/*
 * Receives the outcome of loading the minimum client versions: loaded, or failed.
 */
package com.dorrefen.bk.activity;

/**
 * Told when the minimum client versions are known, or could not be loaded.
 */
public interface MinVersionCallback {
    void onLoaded();

    void onLoadFailed();
}
