/*
 * Holds a primary key and an identifier read from a plist dictionary and can write them back.
 * Name, description and icon are derived from the normalized identifier. The description resource
 * id is resolved lazily: the description getters call loadResources, which goes through resolve to
 * loadDescription and caches the id in mDescriptionId. isLoaded and isResolved report whether that
 * has happened. Equality and hash depend only on the concrete class and the primary key.
 */
package com.dorrefen.bk.model.habitat;

import android.content.Context;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.R;

import java.io.Serializable;

import app.text.IdentifierNormalizer;
import app.util.ResourceLookup;
import plist.PlistReader;

/**
 * Base of the static game data entries (buildings, units, knowledge, missions, resources, buffs,
 * modifiers, artifacts): a primary key and an identifier read from the plist, and text resources
 * looked up lazily by the normalized identifier.
 */
public abstract class HabitatEntity implements Serializable, GameEntity {

    public int primaryKey;

    public String identifier;

    /** -1 until the resources are looked up. */
    protected int mDescriptionId = -1;

    public static void loadFromPlist(HabitatEntity entity, NSObject plist) {
        // Input that is not a dictionary leaves the entity unchanged, and missing keys keep their
        // current values because those values are passed as defaults.
        if (plist instanceof NSDictionary) {
            NSDictionary dict = (NSDictionary) plist;
            entity.primaryKey = PlistReader.getInt(dict, "primaryKey", entity.primaryKey);
            entity.identifier = PlistReader.getString(dict, "identifier", entity.identifier);
        }
    }

    public static void readPlist(HabitatEntity entity, NSObject plist) {
        loadFromPlist(entity, plist);
    }

    public static void readFromPlist(HabitatEntity entity, NSObject plist) {
        loadFromPlist(entity, plist);
    }

    public static void parseBase(HabitatEntity entity, NSObject plist) {
        loadFromPlist(entity, plist);
    }

    public static String toLogString(HabitatEntity entity) {
        return entity == null ? "null" : entity.getClass().getSimpleName() + "[" + entity.identifier + " (" + entity.primaryKey + ")]";
    }

    public NSObject toPlist() {
        NSDictionary dict = new NSDictionary();
        dict.put("primaryKey", NSObject.wrap(primaryKey));
        // A null identifier is left out, so reading the result back keeps whatever identifier the
        // target already has.
        if (identifier != null) {
            dict.put("identifier", NSObject.wrap(identifier));
        }
        return dict;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isLoaded() {
        return isResolved();
    }

    public boolean isResolved() {
        return mDescriptionId != -1;
    }

    protected void loadResources(Context context) {
        resolve(context);
    }

    protected void resolve(Context context) {
        loadDescription(context);
    }

    protected void loadDescription(Context context) {
        // The lookup key is the normalized identifier plus "_description", falling back to
        // R.string.no_description when no such string exists.
        mDescriptionId = ResourceLookup.getStringIdOrDefault(context,
                IdentifierNormalizer.normalize(identifier) + "_description", R.string.no_description);
    }

    public String getName(Context context) {
        if (identifier == null) {
            return "";
        }
        // The raw identifier is the fallback text when no localized string exists.
        return ResourceLookup.getLocalizedString(context, IdentifierNormalizer.normalize(identifier), identifier);
    }

    public String getDisplayName(Context context) {
        return getName(context);
    }

    public int getIconResId(Context context) {
        return getIconId(context);
    }

    /** String id of the description, resolved on first use. */
    public int getDescriptionId(Context context) {
        // Subclasses that override loadResources or resolve are reached through this call; the
        // cache counts as loaded only once mDescriptionId is no longer -1.
        if (!isLoaded()) {
            loadResources(context);
        }
        return mDescriptionId;
    }

    public String getDescription(Context context) {
        if (!isLoaded()) {
            loadResources(context);
        }
        return ResourceLookup.resolveString(context, mDescriptionId, identifier);
    }

    public int getIconId(Context context) {
        if (identifier == null) {
            // 0 stands for no icon when there is no identifier.
            return 0;
        }
        return ResourceLookup.getDrawableId(context, IdentifierNormalizer.normalize(identifier) + "_icon");
    }

    @Override
    public boolean equals(Object o) {
        // Because classes must match exactly, a subclass instance never equals a parent-class
        // instance with the same key, and the identifier plays no part.
        return o != null && o.getClass() == getClass() && ((HabitatEntity) o).primaryKey == primaryKey;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals, since both use only the primary key.
        return primaryKey;
    }
}
