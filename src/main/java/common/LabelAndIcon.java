/*
 * Immutable pair of a label and an icon drawable, built only through of; both fields are public
 * and final, and neither is checked for null.
 */
package common;

import android.graphics.drawable.Drawable;

/** An application's label together with its icon, read from one ApplicationInfo. */
public final class LabelAndIcon {

  public final CharSequence label;
  public final Drawable icon;

  private LabelAndIcon(CharSequence label, Drawable icon) {
    this.label = label;
    this.icon = icon;
  }

  public static LabelAndIcon of(CharSequence label, Drawable icon) {
    return new LabelAndIcon(label, icon);
  }
}
