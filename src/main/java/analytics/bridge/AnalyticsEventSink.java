/*
 * Receiver for analytics events with their origin and parameters, and for user properties.
 */
package analytics.bridge;

import android.os.Bundle;

/**
 * Takes analytics events and user properties.
 */
public interface AnalyticsEventSink {

    void logEvent(String name, String origin, Bundle params);

    void setUserProperty(String name, String value, Object origin);
}
