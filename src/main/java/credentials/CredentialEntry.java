/*
 * Abstract base that subclasses construct with all seven values at once; the fields are final and
 * stored unchanged, so an entry's references never change after creation.
 */
package credentials;

import android.app.PendingIntent;

/**
 * An entry a credential provider offers in the account picker.
 */
public abstract class CredentialEntry {
    private final String type;
    private final CharSequence title;
    private final CharSequence subtitle;
    private final boolean autoSelectAllowed;
    private final boolean defaultIconPreferred;
    private final PendingIntent pendingIntent;
    private final int flags;

    /**
     * No argument is checked; a null title, subtitle or pendingIntent is kept as given.
     */
    protected CredentialEntry(String type, CharSequence title, CharSequence subtitle, boolean autoSelectAllowed,
                              boolean defaultIconPreferred, PendingIntent pendingIntent, int flags) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.autoSelectAllowed = autoSelectAllowed;
        this.defaultIconPreferred = defaultIconPreferred;
        this.pendingIntent = pendingIntent;
        this.flags = flags;
    }

}
