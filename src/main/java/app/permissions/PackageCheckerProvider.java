/*
 * Lazily builds one process-wide PackageChecker. The context from the first call is kept, and
 * every later call returns that same checker whatever context it passes.
 */
package app.permissions;

import android.content.Context;

public class PackageCheckerProvider {
  private static final PackageCheckerProvider INSTANCE = new PackageCheckerProvider();

  private PackageChecker checker = null;

  public static PackageChecker getChecker(Context context) {
    return INSTANCE.ensureChecker(context);
  }

  /**
   * Synchronized so that concurrent first calls create only one checker.
   */
  public final synchronized PackageChecker ensureChecker(Context context) {
    if (checker == null) {
      // use application context whenever possible
      if (context.getApplicationContext() != null) {
        context = context.getApplicationContext();
      }
      checker = new PackageChecker(context);
    }
    return checker;
  }
}
