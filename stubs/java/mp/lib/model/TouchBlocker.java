// Stand-in for the Fortumo payment SDK's widget touch listener: touches go on to the web view.
package mp.lib.model;

import android.view.MotionEvent;
import android.view.View;

public class TouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
