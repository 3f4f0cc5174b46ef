/*
 * One preference migration step, applied by VersionUpgradeHelper to the app preferences.
 */
package upgrade;

import android.content.SharedPreferences;

public interface VersionUpgrade {
    void upgrade(SharedPreferences preferences);
}
