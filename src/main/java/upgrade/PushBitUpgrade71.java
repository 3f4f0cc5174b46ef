/*
 * Sets bit value 4 in the stored "server-push-bit" preference and keeps its other bits; a missing
 * value starts at 0.
 */
package upgrade;

import android.content.SharedPreferences;

public class PushBitUpgrade71 implements VersionUpgrade {
    @Override
    public void upgrade(SharedPreferences preferences) {
        int pushBit = preferences.getInt("server-push-bit", 0);
        pushBit |= 4;
        preferences.edit().putInt("server-push-bit", pushBit).apply();
    }
}
