// Stand-in for Google Play services' PlatformVersion helper: tells whether the platform is Android O (API 26) or later.
package com.google.android.gms.common.util;

import android.os.Build;

public final class p_2 {
    private p_2() {
    }

    public static boolean d() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
