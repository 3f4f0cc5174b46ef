/*
 * Runs preference migrations after an app update. runUpgrades reads the installed version code and
 * the last version stored in preferences (-1 if absent). It applies each upgrade whose version
 * lies above the stored one and at most the installed one, in ascending order, then records the
 * installed version.
 */
package upgrade;

import android.content.SharedPreferences;

import com.dorrefen.bk.BkContext;

import app.util.ActivityUtils;

import java.util.ArrayList;

public abstract class VersionUpgradeHelper {
    protected static ArrayList getUpgradesBetween(int limit, int startVersion) {
        ArrayList<VersionUpgrade> upgrades = new ArrayList<>(2);
        // For example, start -1 with target 80 yields both upgrades, start 75 yields only 78, and
        // target 70 yields none.
        if (limit >= 71 && startVersion < 71) {
            upgrades.add(new PushBitUpgrade71());
        }
        if (limit >= 78 && startVersion < 78) {
            upgrades.add(new PushBitUpgrade78());
        }
        return upgrades;
    }

    public static void runUpgrades(BkContext context) {
        SharedPreferences preferences = context.getAppPreferences();
        int targetVersionCode = ActivityUtils.getVersionCode(context);
        int startVersionCode = preferences.getInt("version-upgrade-helper-last-app-version", -1);
        ArrayList upgrades = getUpgradesBetween(targetVersionCode, startVersionCode);

        // The version key is written only when an upgrade ran, so with no upgrades it keeps its
        // old value, or stays absent if it was never stored.
        if (upgrades.size() > 0) {
            for (VersionUpgrade upgrade : (ArrayList<VersionUpgrade>) upgrades) {
                upgrade.upgrade(preferences);
            }
            preferences.edit().putInt("version-upgrade-helper-last-app-version", targetVersionCode).apply();
        }
    }
}
