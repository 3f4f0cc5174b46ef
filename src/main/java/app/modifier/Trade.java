/*
 * Represents a trade entry whose only plist field besides the inherited ones is its order. Its
 * icon drawable, raw resource and resolved description text are looked up together from the
 * normalized identifier whenever a getter finds the entity not loaded, and getDescription returns
 * that resolved text rather than a string id.
 */
package app.modifier;

import android.content.Context;

import plist.PlistReader;
import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.HabitatEntity;

public class Trade extends HabitatEntity {
    private int iconResId = -1;
    public int order;
    /**
     * Stays null until loadResources runs, and isLoaded treats null as not loaded.
     */
    private String description;
    private int tradeResId = -1;

    public static Trade fromPlist(NSObject o) {
        Trade trade = new Trade();
        fillFromPlist(trade, o);
        return trade;
    }

    public static void fillFromPlist(Trade trade, NSObject o) {
        HabitatEntity.readPlist(trade, o);
        if(o instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) o;
            trade.order = PlistReader.readInt(dict, "order", trade.order);
        }
    }

    @Override public boolean isLoaded() {
        return super.isLoaded() && iconResId != -1 && tradeResId != -1 && description != null;
    }

    @Override public NSObject toPlist() {
        NSDictionary dict = (NSDictionary) super.toPlist();
        dict.put("order", NSObject.wrap(order));
        return dict;
    }

    @Override public String getDescription(Context context) {
        if(!isLoaded()) loadResources(context);
        return description;
    }

    @Override protected void loadResources(Context context) {
        final String name = IdentifierNormalizer.normalize(identifier);
        iconResId = ResourceLookup.getDrawableId(context, name + "_icon");
        // 0 is passed as the default id here; resolveString then receives that id together with
        // the raw identifier.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context, name, 0);
        description = ResourceLookup.resolveString(context, mDescriptionId, identifier);
        // The raw resource is named trade_ plus the normalized identifier.
        tradeResId = ResourceLookup.getRawId(context, "trade_" + name);
    }

    public int getIconResId(Context context) {
        if(!isLoaded()) loadResources(context);
        return iconResId;
    }

    public int getTradeResId(Context context) {
        if(!isLoaded()) loadResources(context);
        return tradeResId;
    }

    @Override public String toString() {
        return identifier + " (" + primaryKey + ")";
    }
}
