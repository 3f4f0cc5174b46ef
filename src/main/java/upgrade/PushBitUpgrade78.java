/*
 * ORs 0xb into the stored "server-push-bit" preference, keeping bits already set; an absent value
 * counts as 0.
 */
package upgrade;

import android.content.SharedPreferences;

public class PushBitUpgrade78 implements VersionUpgrade {
    @Override
    public void upgrade(SharedPreferences prefs) {
        int pushBit = prefs.getInt("server-push-bit", 0);
        pushBit |= 0xb;
        prefs.edit().putInt("server-push-bit", pushBit).apply();
    }
}
