// Stand-in for Firebase Analytics connector's name checks (analytics keep nothing here): plain checks on origins, names and values.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class b_2 {
    private b_2() {
    }

    public static boolean d(String origin) {
        return origin != null && !origin.isEmpty();
    }

    public static boolean c(String name, Bundle params) {
        return name != null && !name.isEmpty() && params != null;
    }

    public static boolean b(String origin, String name, Bundle params) {
        return d(origin) && c(name, params);
    }

    public static boolean e(String origin, String value) {
        return d(origin) && value != null;
    }

    public static void a(String origin, String name, Bundle params) {
    }
}
