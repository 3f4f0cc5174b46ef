/*
 * Forwards each changed value to the owner's updatePrivacyEnabled after casting it to Boolean; a
 * non-Boolean value throws ClassCastException.
 */
package app.userdata;

import util.ValueListener;

public class PrivacyListener implements ValueListener {
    private final PrivacySettings owner;

    public PrivacyListener(PrivacySettings owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object value) {
        this.setPrivacyEnabled((Boolean)value);
    }

    public void setPrivacyEnabled(Boolean value) {
        this.owner.updatePrivacyEnabled(value);
    }
}
