/*
 * Describes a colonization entry read from a plist: maximum habitat distance, habitat amount,
 * required knowledge and a list boundary, layered over the inherited building-type fields.
 * fillFromPlist and toPlist use the same four keys. Resource ids come from the identifier, and
 * loadResources sets the description to the generic no_description string.
 */
package app.modifier;

import android.content.Context;

import plist.PlistReader;
import app.util.PlistConverter;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.BuildingType;

public class Colonization extends BuildingType {
    public int maxDistance;
    public int habitatAmount;
    /**
     * Starts null rather than as the empty arrays that Building uses for its array fields.
     */
    public int[] requiredKnowledge;
    public int listBoundary;

    public static Colonization fromPlist(NSObject o) {
        Colonization c = new Colonization();
        fillFromPlist(c, o);
        return c;
    }

    public static void fillFromPlist(Colonization colonization, NSObject o) {
        // Inherited fields are read first, then the four keys below.
        loadFromPlist(colonization, o);
        if(o instanceof NSDictionary) {
            final NSDictionary dict = (NSDictionary) o;
            colonization.maxDistance = PlistReader.readInt(dict, "maximumHabitatDistance", colonization.maxDistance);
            colonization.habitatAmount = PlistReader.readInt(dict, "habitatAmount", colonization.habitatAmount);
            colonization.requiredKnowledge = PlistReader.readIntArray(dict, "requiredKnowledgeArray", colonization.requiredKnowledge);
            colonization.listBoundary = PlistReader.readInt(dict, "listBoundary", colonization.listBoundary);
        }
    }

    @Override public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();
        dict.put("maximumHabitatDistance", NSObject.wrap(maxDistance));
        dict.put("habitatAmount", NSObject.wrap(habitatAmount));
        dict.put("requiredKnowledgeArray", PlistConverter.intArrayToNSArray(requiredKnowledge));
        dict.put("listBoundary", NSObject.wrap(listBoundary));
        return dict;
    }

    @Override protected void loadResources(Context context) {
        // FortressCenter takes the resource ids of ConstructFortressCenter; every other identifier
        // uses its own.
        super.loadResourceIds(context, "FortressCenter".equals(this.identifier) ? "ConstructFortressCenter" : identifier);
        mDescriptionId = R.string.no_description;
    }
}
