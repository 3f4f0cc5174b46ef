package com.dorrefen.advertising.listener;

/**
 * An ad network that can show a "more apps" page.
 */
public interface AdvertisingListener {

    boolean isAvailable();

    void showMoreApps(String locationName);

    void setActive(boolean active);
}
