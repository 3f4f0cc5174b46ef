/*
 * Holds battle values as a map from corps key to a map from kind key to integer, and converts that
 * map to and from a property-list dictionary.
 */
package com.dorrefen.bk.model;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.Map;

import plist.PlistReader;

/**
 * Battle values by corps: for each corps the values by kind (e.g. attack, defense).
 */
public class BattleValues extends HashMap<String, Map<String, Integer>> {

    public static BattleValues fromPlist(NSObject plist) {
        BattleValues values = new BattleValues();
        // Anything but a dictionary, null included, gives an empty map rather than an error.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            for (String corps : dict.allKeys()) {
                NSObject entry = dict.get(corps);
                Map<String, Integer> byKind = new HashMap<>();
                // A corps whose entry is not a dictionary is still kept, with an empty kind map.
                if (entry instanceof NSDictionary) {
                    NSDictionary kinds = (NSDictionary) entry;
                    for (String kind : kinds.allKeys()) {
                        byKind.put(kind, PlistReader.toInt(kinds.get(kind)));
                    }
                }
                values.put(corps, byKind);
            }
        }
        return values;
    }

    public NSObject toPlist() {
        NSDictionary dict = new NSDictionary();
        for (Map.Entry<String, Map<String, Integer>> entry : entrySet()) {
            NSDictionary kinds = new NSDictionary();
            for (Map.Entry<String, Integer> kind : entry.getValue().entrySet()) {
                // Each integer is written back as a plist number, under the same corps and kind
                // keys that fromPlist reads.
                kinds.put(kind.getKey(), NSObject.wrap(kind.getValue()));
            }
            dict.put(entry.getKey(), kinds);
        }
        return dict;
    }
}
