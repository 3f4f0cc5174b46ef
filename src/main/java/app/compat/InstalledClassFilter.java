package app.compat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.data.Listing;

import java.util.ArrayList;
import java.util.List;

public abstract class InstalledClassFilter {

	/**
	 * Keeps only the listings whose class, named by the note, can be loaded
	 * from this application's own package.
	 */
	public static List filterInstalled(Context context, List listings) {
		// Preserves the input order. Listings with an empty or null note are dropped, and so are
		// those whose class cannot be found.
		List filteredListings = new ArrayList();
		for (Listing listing : (List<Listing>) listings) {
			if (!TextUtils.isEmpty(listing.getNote())) {
				try {
					Context mContext = context.createPackageContext(context.getPackageName(),
							Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					// The second argument false loads the class without running its static
					// initializers, so this only tests that the class is present.
					Class loadClass = Class.forName(listing.getNote(), false, mContext.getClassLoader());
					if (loadClass != null) {
						filteredListings.add(listing);
					}
				} catch (ClassNotFoundException exception) {
					// class not available: the listing is skipped
				} catch (PackageManager.NameNotFoundException exception) {
					// package context not available: the listing is skipped
				}
			}
		}

		return filteredListings;
	}
}
