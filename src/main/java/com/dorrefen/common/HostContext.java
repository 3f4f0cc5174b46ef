/*
 * Adds getConfig to AppContext; its Config answers only whether the app runs as a debug build.
 */
package com.dorrefen.common;

/**
 * The app as an ad provider sees it: an {@link AppContext} plus the app's configuration.
 */
public interface HostContext extends AppContext {

    /** The app's build configuration. */
    interface Config {
        boolean isDebug();
    }

    Config getConfig();
}
