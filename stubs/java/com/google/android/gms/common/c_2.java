// Stand-in for Google Play services' availability check (GoogleApiAvailability): Play services are not available here.
package com.google.android.gms.common;

import android.content.Context;

public class c_2 {
    public static final int SERVICE_MISSING = 1;
    private static final c_2 INSTANCE = new c_2();

    public static c_2 n() {
        return INSTANCE;
    }

    public int g(Context context) {
        return SERVICE_MISSING;
    }
}
