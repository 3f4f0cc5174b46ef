/*
 * Wraps an AttributionSource reference that is set once at construction and returned unchanged by
 * its getter.
 */
package app.permissions;

import android.content.AttributionSource;

public final class AttributionSourceHolder {

  private final AttributionSource attributionSource;

  public AttributionSourceHolder(AttributionSource attributionSource) {
    this.attributionSource = attributionSource;
  }

  public AttributionSource getAttributionSource() {
    return this.attributionSource;
  }
}
