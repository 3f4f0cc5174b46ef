package com.dorrefen.advertising.api;

import com.dorrefen.common.HostContext;

/**
 * An ad network that shows interstitials per named placement.
 */
public interface AdvertisingProvider {

    void initialize(HostContext host);

    void release(HostContext host);

    void showAd(String placement);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
