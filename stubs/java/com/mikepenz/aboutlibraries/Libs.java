// Stand-in for AboutLibraries' Libs: names the libraries shown on the licences screen.
package com.mikepenz.aboutlibraries;

import android.content.Context;

import java.lang.reflect.Field;

public class Libs {
    public enum ActivityStyle {
        LIGHT_DARK_TOOLBAR
    }

    public static String[] toStringArray(Field[] fields) {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    /** One line per library: its "library_<id>_libraryName" and "_licenseName" texts where the app has them, else its id. */
    static String[] describe(Context context, String[] ids) {
        String[] lines = new String[ids == null ? 0 : ids.length];
        for (int i = 0; i < lines.length; i++) {
            String name = text(context, "library_" + ids[i] + "_libraryName");
            String licence = text(context, "library_" + ids[i] + "_licenseName");
            lines[i] = (name != null ? name : ids[i]) + (licence != null ? " (" + licence + ")" : "");
        }
        return lines;
    }

    private static String text(Context context, String resName) {
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
