/*
 * Wraps a measurement SDK instance as an AnalyticsEventSink, created lazily as one process-wide
 * instance by getInstance. Events and user properties reach the SDK only after static checks in
 * the connector's internal helper accept the name and parameters. Anything rejected is dropped
 * without an error.
 */
package analytics.bridge;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.q2_2;
import com.google.firebase.e_2;

import events.UnitCountMap;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import measurement.MeasurementSdk;

public class FirebaseAnalyticsConnector implements AnalyticsEventSink {
    private static volatile AnalyticsEventSink instance;
    final MeasurementSdk analytics;
    final Map listeners;

    FirebaseAnalyticsConnector(MeasurementSdk analytics) {
        Preconditions.checkNotNull(analytics);
        this.analytics = analytics;
        this.listeners = new ConcurrentHashMap();
    }

    public static AnalyticsEventSink getInstance(e_2 app2, Context context, UnitCountMap publisher) {
        Preconditions.checkNotNull(app2);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(publisher);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating a connector.
        if (instance == null) {
            synchronized (FirebaseAnalyticsConnector.class) {
                if (instance == null) {
                    // The bundle has room for one entry and stays empty unless app2.t() returns
                    // true.
                    Bundle options = new Bundle(1);
                    if (app2.t()) {
                        publisher.subscribe(com.google.firebase.b_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        options.putBoolean("dataCollectionDefaultEnabled", app2.s());
                    }
                    instance = new FirebaseAnalyticsConnector(q2_2.q(context, null, null, null, options).n());
                }
            }
        }
        // Arguments are null-checked on every call, but once an instance exists they no longer
        // affect which instance is returned.
        return instance;
    }

    @Override // analytics.bridge.AnalyticsEventSink
    public void logEvent(String name, String params, Bundle value) {
        // A null bundle is replaced with an empty one, so the checks and the SDK always receive a
        // bundle.
        Bundle params2 = value == null ? new Bundle() : value;
        // All three checks must pass; if any fails, the event is dropped silently.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(name) || !com.google.firebase.analytics.connector.internal.b_2.c(params, params2) || !com.google.firebase.analytics.connector.internal.b_2.b(name, params, params2)) {
            return;
        }
        com.google.firebase.analytics.connector.internal.b_2.a(name, params, params2);
        this.analytics.logEvent(name, params, params2);
    }

    @Override // analytics.bridge.AnalyticsEventSink
    public void setUserProperty(String str, String newValue, Object source) {
        // The property is set only when both the name check and the name/value check pass;
        // otherwise it is ignored.
        if (!com.google.firebase.analytics.connector.internal.b_2.d(str) || !com.google.firebase.analytics.connector.internal.b_2.e(str, newValue)) {
            return;
        }
        this.analytics.setUserProperty(str, newValue, source);
    }
}
