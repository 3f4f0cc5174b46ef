// Stand-in for Google's internal measurement client behind Firebase Analytics: analytics keep nothing here.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementSdk;

public class q2_2 {
    private static q2_2 instance;
    private final MeasurementSdk sdk = new MeasurementSdk();

    public static synchronized q2_2 q(Context context, String appId, String origin, String appIdOrigin, Bundle options) {
        if (instance == null) {
            instance = new q2_2();
        }
        return instance;
    }

    public MeasurementSdk n() {
        return sdk;
    }
}
