// Stand-in for the Fortumo payment SDK's logger: writes to the Android log.
package mp.lib;

public final class Log {
    private static final String TAG = "Fortumo";
    public static final Log debug = new Log();

    private Log() {
    }

    public void log(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }
}
