/*
 * Holds a timed modifier read from a plist dictionary: lifetime, type, gold amount, a decimal
 * percentage, an area, an order and target names. fillFromPlist reads the inherited entity fields
 * first and then these keys, and toPlist writes the same keys back on top of the parent's
 * dictionary. The drawable and description ids are looked up from the identifier the first time
 * getBuffResId finds the entity not loaded.
 */
package app.modifier;

import android.content.Context;

import plist.PlistReader;
import app.text.IdentifierNormalizer;
import app.util.PlistConverter;
import app.util.ResourceLookup;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.HabitatEntity;

import java.math.BigDecimal;

public class Buff extends HabitatEntity {

    public int lifetime;
    public int type;
    public int goldAmount;
    public BigDecimal percentage;
    public String area;
    public int order;
    public String[] targets = new String[0];
    /**
     * -1 marks the drawable id as not yet looked up; isLoaded checks for it.
     */
    private int buffResId = -1;

    public static Buff fromPlist(NSObject o) {
        Buff b = new Buff();
        fillFromPlist(b, o);
        return b;
    }

    public static void fillFromPlist(Buff buff, NSObject o) {
        HabitatEntity.readPlist(buff, o);
        if (o instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) o;
            buff.lifetime = PlistReader.readInt(dict, "lifetimeInSeconds", buff.lifetime);
            buff.type = PlistReader.readInt(dict, "type", buff.type);
            buff.goldAmount = PlistReader.readInt(dict, "goldAmount", buff.goldAmount);
            // The percentage travels as an unscaled integer plus a scale, the same pair toPlist
            // writes; for example 12.5 is unscaled 125 with scale 1.
            buff.percentage = PlistReader.readDecimal(dict, "percentageInt", "percentageScale", buff.percentage);
            buff.targets = PlistReader.readStringArray(dict, "targetArray", buff.targets);
            buff.area = PlistReader.readString(dict, "area", buff.area);
            buff.order = PlistReader.readInt(dict, "order", buff.order);
        }
    }

    @Override public boolean isLoaded() {
        return super.isLoaded() && buffResId != -1;
    }

    @Override public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();
        dict.put("lifetimeInSeconds", NSObject.wrap(lifetime));
        dict.put("type", NSObject.wrap(type));
        dict.put("goldAmount", NSObject.wrap(goldAmount));
        // Skipped if percentage was never set, since it has no default; written as a string so
        // large unscaled values are kept.
        if (percentage != null) {
            dict.put("percentageInt", NSObject.wrap(percentage.unscaledValue().toString()));
            dict.put("percentageScale", NSObject.wrap(percentage.scale()));
        }
        dict.put("targetArray", PlistConverter.objectArrayToNSArray(targets));
        dict.put("area", NSObject.wrap(area));
        dict.put("order", NSObject.wrap(order));
        return dict;
    }

    @Override protected void loadResources(Context context) {
        final String name = IdentifierNormalizer.normalize(identifier);
        // The icon is the drawable named buff_ plus the normalized identifier, and the description
        // key appends _benefit to that name, with no_description passed as the default.
        buffResId = ResourceLookup.getDrawableId(context, "buff_" + name);
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context, name + "_benefit", R.string.no_description);
    }

    public int getBuffResId(Context context) {
        if(!isLoaded()) loadResources(context);
        return buffResId;
    }
}
