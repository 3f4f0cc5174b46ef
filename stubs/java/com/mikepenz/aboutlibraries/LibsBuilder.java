// Stand-in for AboutLibraries' LibsBuilder (f = title, g = library ids, d = show): shows the licences list in a dialog.
package com.mikepenz.aboutlibraries;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class LibsBuilder {
    private String mTitle;
    private String[] mLibraries = new String[0];

    public LibsBuilder withActivityStyle(Libs.ActivityStyle style) {
        // The style is ignored in this stub, while AboutLibraries' LibsBuilder applies it to the
        // licences activity.
        return this;
    }

    public LibsBuilder f(String title) {
        mTitle = title;
        return this;
    }

    public LibsBuilder g(String[] libraries) {
        mLibraries = libraries;
        return this;
    }

    public void d(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(mTitle)
                .setItems(Libs.describe(context, mLibraries), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
