/*
 * Holds the server's update requirement and per-product prices in one shared instance. update
 * fills the fields from a JSON object, and isUpToDate compares the required version with the
 * installed version code.
 */
package com.dorrefen.bk.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateAndPurchaseInfo {

    /** The information the older screens read. */
    public static final UpdateAndPurchaseInfo current = new UpdateAndPurchaseInfo();

    public Integer currentVersion = 0;

    public Boolean forceUpdate = false;

    public Map<String, Double> googlePlayPurchase = new HashMap<String, Double>();

    /**
     * The reader must sit at the start of an object. Only keys starting with bkandroid or
     * android.test are stored as prices, and other unknown keys are skipped. The map is never
     * cleared, so prices from earlier calls remain.
     */
    public void update(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("currentVersion".equals(key)) {
                currentVersion = reader.nextInt();
            } else if ("forceUpdate".equals(key)) {
                forceUpdate = reader.nextBoolean();
            } else if (key.startsWith("bkandroid")) {
                googlePlayPurchase.put(key, reader.nextDouble());
            } else if (key.startsWith("android.test")) {
                googlePlayPurchase.put(key, reader.nextDouble());
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * Returns false only when the installed version code is below currentVersion; installed 41
     * against required 42 gives false. A failed package lookup leaves the result true.
     */
    public boolean isUpToDate(BkContext ctx) {
        boolean isUpToDate = true;
        if (currentVersion != null) {
            try {
                PackageInfo pkgInfo = ctx.getPackageManager()
                        .getPackageInfo(ctx.getPackageName(), 0);
                if (pkgInfo.versionCode < currentVersion) {
                    isUpToDate = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isUpToDate;
    }

}
