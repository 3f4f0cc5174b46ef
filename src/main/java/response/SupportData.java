/*
 * Copies every entry of a plist dictionary into an insertion-ordered map through
 * PlistReader.fillMap, so entries keep the order in which fillMap adds them. A null or
 * non-dictionary input yields an empty map, never a null map.
 */
package response;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.LinkedHashMap;
import java.util.Map;

import plist.PlistReader;

/**
 * What the server reports about the player for a support request: every key of the answer with
 * its value as a plain Java object.
 */
public class SupportData {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public static SupportData parse(NSObject plist) {
        SupportData data = new SupportData();
        if (plist instanceof NSDictionary) {
            PlistReader.fillMap((NSDictionary) plist, data.values);
        }
        return data;
    }
}
