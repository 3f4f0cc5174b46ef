// Stand-in for the support SDK's entry class (support chat and FAQ are not available here):
// install fails, the screens show nothing, state calls only keep their values.
package helpshift;

import android.app.Activity;
import android.app.Application;

import com.helpshift.HelpshiftInstallException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PushTracker {

    private static final int MAX_BREADCRUMBS = 100;

    private static boolean enabled;
    private static HelpshiftListener listener;
    private static final Map<String, Object> metadata = new HashMap<String, Object>();
    private static final List<String> breadcrumbs = new ArrayList<String>();

    private PushTracker() {
    }

    public static void install(Application application, String appId, String domain, Map<String, Object> config) {
        // Always throws here, so nothing is set up; the support SDK's install sets itself up for
        // the calls that follow.
        throw new HelpshiftInstallException("support SDK not available");
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public static synchronized void setListener(HelpshiftListener l) {
        listener = l;
    }

    public static synchronized void setMetadata(Map<String, ?> data) {
        metadata.clear();
        if (data != null) {
            metadata.putAll(data);
        }
    }

    public static synchronized void clearState() {
        metadata.clear();
        breadcrumbs.clear();
    }

    public static synchronized void clearSession() {
        metadata.clear();
    }

    /** Keeps the last events, as the support SDK would send with a conversation. */
    public static synchronized void recordEvent(String event) {
        breadcrumbs.add(event);
        if (breadcrumbs.size() > MAX_BREADCRUMBS) {
            breadcrumbs.remove(0);
        }
    }

    /**
     * Shows nothing here; the support SDK opens its conversation screen.
     */
    public static void showConversation(Activity activity, Map<String, Object> config) {
    }

    public static void showFaq(Activity activity, String faqId, Map<String, Object> config) {
    }

    public static void showFaqSection(Activity activity, String sectionId, Map<String, Object> config) {
    }
}
