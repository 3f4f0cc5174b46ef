/*
 * Passes touches on a view to that view or its nearest ancestor with the stored id. It moves the
 * target's drawable hotspot to the touch point, sets the target pressed on down and unpressed on
 * up or cancel.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

public class HotspotTouchListener implements View.OnTouchListener {
    private int viewId;

    public HotspotTouchListener(int viewId) {
        this.viewId = viewId;
    }

    // Returns the view itself or its nearest ancestor with the given id, or null if none matches.
    public View findTarget(View v) {
        View answer = null;
        if (v.getId() == this.viewId) {
            answer = v;
        } else if ((v.getParent() instanceof View)) {
            answer = findTarget((View) v.getParent());
        }
        return answer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Adding v's left and top turns the view-relative event coordinates into its parent's,
        // e.g. x 10 in a view at left 40 gives 50.
        float xPos = ((float) v.getLeft()) + event.getX();
        float yPos = ((float) v.getTop()) + event.getY();
        View target = findTarget(v);
        if (target == null) {
            return false;
        }
        target.drawableHotspotChanged(xPos, yPos);
        switch (event.getActionMasked()) {
            case 0:
                target.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.setPressed(false);
                break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
