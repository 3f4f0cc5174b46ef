/*
 * Starts an activity for a result with a request code, and passes request code, result code and
 * Intent to the listener's onActivityResult.
 */
package host;

import android.content.Intent;

/**
 * What starts activities for a result and hands the result to a listener (the activity).
 */
public interface ActivityResultHost {

    interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    void startActivityForResult(Intent intent, int requestCode, ActivityResultListener listener);
}
