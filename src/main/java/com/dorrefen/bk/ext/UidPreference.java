/*
 * Preference shown with the pref_uid layout resource instead of the default layout; it adds no
 * other behavior.
 */
package com.dorrefen.bk.ext;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dorrefen.bk.R;

public class UidPreference extends Preference {

	public UidPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutResource(R.layout.pref_uid);
	}
}
