/*
 * Contract for an on/off feature that can carry a tag and register listeners with an
 * ActivityResultHost.
 */
package feature.toggle;

import host.ActivityResultHost;

public interface Toggleable {
    void addListener(ActivityResultHost host);

    boolean isEnabled();

    void removeListener(ActivityResultHost host);

    void setEnabled(boolean enabled);

    void setTag(String tag);
}
