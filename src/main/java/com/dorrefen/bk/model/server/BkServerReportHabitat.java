/*
 * Reads a habitat's id, name, owner and map coordinates from a plist dictionary, and gives
 * nameless habitats a generated display name.
 */
package com.dorrefen.bk.model.server;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;

import java.io.Serializable;
import java.util.Locale;

import model.Identifiable;

import static plist.PlistReader.readInt;
import static plist.PlistReader.readString;

public class BkServerReportHabitat implements Identifiable, Serializable {

    public int id;
    private String mName;
    public int playerId;

    public String nick;

    public int mapX, mapY;

    public static BkServerReportHabitat fromDictionary(NSObject d) {
        BkServerReportHabitat result = new BkServerReportHabitat();
        fillFromDictionary(result, d);

        return result;
    }

    /**
     * Input that is not a dictionary leaves every field unchanged. Each field falls back to its
     * current value when its key is missing, and the owner id comes from the "idPlayer" key.
     */
    public static void fillFromDictionary(BkServerReportHabitat result,
                                          NSObject d) {
        if (d instanceof NSDictionary) {
            NSDictionary plist = (NSDictionary) d;

            result.id = readInt(plist, "id", result.id);
            result.mName = readString(plist, "name", result.mName);
            result.nick = readString(plist, "nick", result.nick);
            result.mapX = readInt(plist, "mapX", result.mapX);
            result.mapY = readInt(plist, "mapY", result.mapY);
            result.playerId = readInt(plist, "idPlayer", result.playerId);
        }
    }

    /**
     * For a habitat without a name and with id 42, this builds the renegade string followed by "
     * 42". Locale.ENGLISH keeps the digits ASCII. The result is cached in mName, so later calls
     * return it without using the context, and a later fill without a "name" key keeps it.
     */
    public String getDisplayName(Context context) {
        if (mName == null) {
            mName = String.format(Locale.ENGLISH, "%s %d", context.getString(R.string.renegade), id);
        }
        return mName;
    }
}
