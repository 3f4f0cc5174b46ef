package events;

import android.content.Intent;

/**
 * Something that receives the results of activities it started.
 */
public interface ActivityResultHost {

    interface Listener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
