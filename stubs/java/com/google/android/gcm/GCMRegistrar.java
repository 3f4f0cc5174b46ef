// Stand-in for the legacy GCM client library (push is not available here): the device has no GCM, and no registration id is ever given.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }

    /**
     * Sends nothing, so no registration result ever arrives, unlike the library.
     */
    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
    }
}
