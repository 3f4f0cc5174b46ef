/*
 * Immutable four-sided insets built only through create, which min, max, fromRect and fromInsets
 * all route through so that all-zero results reuse the shared EMPTY instance. Value equality and
 * hashing compare all four sides.
 */
package app.window.insets;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * An immutable insets representation with left, top, right and bottom values. It can be
 * converted from and to #android.graphics.Insets using {@link
 * #fromInsets(android.graphics.Insets)} and {@link #toInsets()}; all-zero values share the
 * static {@link #EMPTY} instance.
 */
public final class ComposedInsets {

  public static final ComposedInsets EMPTY = new ComposedInsets(0, 0, 0, 0);

  public final int left;
  public final int top;
  public final int right;
  public final int bottom;

  private ComposedInsets(int left, int top, int right, int bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Takes each side separately, e.g. (1,5,0,2) and (3,2,0,2) give (3,5,0,2).
   */
  public static ComposedInsets max(ComposedInsets a, ComposedInsets b) {
    return ComposedInsets.create(
        Math.max(a.left, b.left),
        Math.max(a.top, b.top),
        Math.max(a.right, b.right),
        Math.max(a.bottom, b.bottom));
  }

  public static ComposedInsets min(ComposedInsets a, ComposedInsets b) {
    return ComposedInsets.create(
        Math.min(a.left, b.left),
        Math.min(a.top, b.top),
        Math.min(a.right, b.right),
        Math.min(a.bottom, b.bottom));
  }

  /**
   * The OR is zero only when all four values are zero; negatives are nonzero, so (0,-1,0,0) gets a
   * new instance.
   */
  public static ComposedInsets create(int left, int top, int right, int bottom) {
    return (left | top | right | bottom) == 0
        ? ComposedInsets.EMPTY
        : new ComposedInsets(left, top, right, bottom);
  }

  public static ComposedInsets fromRect(Rect input) {
    return create(input.left, input.top, input.right, input.bottom);
  }

  public static ComposedInsets fromInsets(Insets input) {
    return create(input.left, input.top, input.right, input.bottom);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The exact class check means equality holds only between ComposedInsets instances, never
    // subclasses or platform Insets.
    if (obj == null || ComposedInsets.class != obj.getClass()) {
      return false;
    }
    ComposedInsets that = (ComposedInsets) obj;
    if (this.bottom != that.bottom) {
      return false;
    }
    if (this.left != that.left) {
      return false;
    }
    if (this.right != that.right) {
      return false;
    }
    return this.top == that.top;
  }

  public Insets toInsets() {
    return InsetsFactory.of(left, top, right, bottom);
  }

  @Override
  public int hashCode() {
    // Polynomial hash over left, top, right, bottom; (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
    int result = left;
    result = 31 * result + top;
    result = 31 * result + right;
    result = 31 * result + bottom;
    return result;
  }

  @Override
  public String toString() {
    return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
  }

  /**
   * Single indirection point where the platform Insets instance is created.
   */
  abstract static class InsetsFactory {
    static Insets of(int left, int top, int right, int bottom) {
      return Insets.of(left, top, right, bottom);
    }
  }
}
