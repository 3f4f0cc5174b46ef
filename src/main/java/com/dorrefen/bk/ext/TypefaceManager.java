/*
 * All loading happens in the constructor, so getTypeface only reads a map that holds an entry for
 * every FontType. Types naming the same file share one Typeface through the loaded cache. A file
 * that fails to load is not cached, so it is tried again for each type that names it, and each of
 * those types falls back to its default.
 */
package com.dorrefen.bk.ext;

import android.graphics.Typeface;

import com.dorrefen.bk.BkContext;

import java.util.EnumMap;
import java.util.Map;

/**
 * Loads the app's fonts once from the assets named by BkContext.getFontFiles() and hands them out
 * by font type. A type without a font file (or a null map) uses the platform font.
 */
public class TypefaceManager {

    public enum FontType {
        CASTLE_NAME, RESOURCES, PRIMARY, SECONDARY, CONTINUOUS
    }

    private final Map<FontType, Typeface> typefaces = new EnumMap<FontType, Typeface>(FontType.class);

    public TypefaceManager(BkContext context) {
        Map<FontType, String> files = context.getFontFiles();
        Map<String, Typeface> loaded = new java.util.HashMap<String, Typeface>();
        for (FontType type : FontType.values()) {
            String file = files == null ? null : files.get(type);
            Typeface typeface = null;
            if (file != null) {
                typeface = loaded.get(file);
                if (typeface == null) {
                    typeface = load(context, file);
                    if (typeface != null) {
                        loaded.put(file, typeface);
                    }
                }
            }
            typefaces.put(type, typeface != null ? typeface : defaultFor(type));
        }
    }

    private static Typeface load(BkContext context, String file) {
        // Looks in the fonts folder first, then at the asset root; createFromAsset throws a
        // RuntimeException when the asset is missing.
        for (String path : new String[]{"fonts/" + file, file}) {
            try {
                return Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // not in this folder, try the next
            }
        }
        return null;
    }

    private static Typeface defaultFor(FontType type) {
        switch (type) {
            // CONTINUOUS falls back to the regular platform font; every other type falls back to
            // bold.
            case CONTINUOUS:
                return Typeface.DEFAULT;
            default:
                return Typeface.DEFAULT_BOLD;
        }
    }

    public Typeface getTypeface(FontType type) {
        return typefaces.get(type);
    }
}
