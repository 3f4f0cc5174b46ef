// Stand-in for the Fortumo payment SDK's analytics (analytics keep nothing here).
package mp;

import android.content.Context;

import java.util.Map;

public final class Analytics {
    private Analytics() {
    }

    public static void trackEvent(String event) {
    }

    public static void trackEvent(String event, Map<String, String> params) {
    }

    public static void setProperty(String name, String value) {
    }

    public static String getChannelId(Context context) {
        return null;
    }
}
