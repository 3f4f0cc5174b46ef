// Stand-in for Google Play services' security ProviderInstaller: Play services are not available, so the install fails.
package com.google.android.gms.net;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static void e(Context context) {
        throw new IllegalStateException("Google Play services are not available");
    }
}
