/*
 * Looks for an R$string class in the app's package or the nearest enclosing package that has one,
 * and hands that class's public fields to Libs.toStringArray; when no such class exists the result
 * is an empty array.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.mikepenz.aboutlibraries.Libs;

public abstract class ResourceLookup {
    public static String[] getStringNames(Context context) {
        Class cls = findStringClass(context.getPackageName());
        if (cls == null) {
            return new String[0];
        }
        return Libs.toStringArray(cls.getFields());
    }

    // Walks up the package hierarchy until a class named R$string is found.
    private static Class findStringClass(String packageName) {
        Class cls = null;
        while (true) {
            try {
                return Class.forName(packageName + ".R$string");
            } catch (ClassNotFoundException e) {
                // Each failed lookup drops the last dot-separated segment, e.g. a.b.c tries
                // a.b.c.R$string, then a.b.R$string, then a.R$string, then stops and returns null.
                if (packageName.contains(".")) {
                    packageName = packageName.substring(0, packageName.lastIndexOf(46));
                } else {
                    packageName = "";
                }
                boolean packageNameIsEmpty = TextUtils.isEmpty(packageName);
                if (packageNameIsEmpty) {
                    break;
                }
            }
        }
        return cls;
    }
}
