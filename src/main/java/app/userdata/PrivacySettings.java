package app.userdata;

/**
 * Whether full privacy is on; a {@link PrivacyListener} passes changes in.
 */
public class PrivacySettings {

    private boolean privacyEnabled;

    /** A null value switches privacy off. */
    public void updatePrivacyEnabled(Boolean value) {
        privacyEnabled = value != null && value.booleanValue();
    }
}
