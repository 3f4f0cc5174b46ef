/*
 * Thin wrapper that answers permission, package-info and instant-app questions through the Context
 * and PackageManager it was built with. Package lookups throw NameNotFoundException for unknown
 * package names instead of returning null. isCallerInstantApp uses InstantAppChecker's cached
 * check for its own process and the package manager for other callers.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.p_2;

public class PackageChecker {

  protected final Context context;

  public PackageChecker(Context context) {
    this.context = context;
  }

  public int checkCallerPermission(String permission) {
    // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, and the check passes when
    // either the binder caller or this process holds the permission.
    return context.checkCallingOrSelfPermission(permission);
  }

  public int checkPackagePermission(String permission, String packageName) {
    return context.getPackageManager().checkPermission(permission, packageName);
  }

  public ApplicationInfo getAppInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
    return context
        .getPackageManager()
        .getApplicationLabel(
            context
                .getPackageManager()
                .getApplicationInfo(packageName, 0));
  }

  public common.LabelAndIcon getAppLabelAndIcon(String packageName)
      throws PackageManager.NameNotFoundException {
    // One ApplicationInfo, fetched with no flags, feeds both the label lookup and the icon lookup.
    ApplicationInfo appInfo =
        context
            .getPackageManager()
            .getApplicationInfo(packageName, 0);
    return common.LabelAndIcon.of(
        context
            .getPackageManager()
            .getApplicationLabel(appInfo),
        context
            .getPackageManager()
            .getApplicationIcon(appInfo));
  }

  public PackageInfo getPackageInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Returns true if the caller is an instant app, otherwise false.
   */
  public boolean isCallerInstantApp() {
    // Outside a binder call getCallingUid is this process's own uid, so such calls are answered
    // about this app itself.
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
      return InstantAppChecker.isInstantApp(context);
    }
    if (p_2.d()) {
      PackageManager packageManager = context.getPackageManager();
      // Maps the caller's uid to a package name, and a null name falls through to false.
      String packageName = packageManager.getNameForUid(Binder.getCallingUid());

      if (packageName != null) {
        return packageManager.isInstantApp(packageName);
      }
    }
    return false;
  }

  /** Returns whether the given uid owns the given package. */
  public final boolean checkAppOp(int uid, String packageName) {
    try {
      AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      if (appOpsManager == null) {
        throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
      }
      // checkPackage throws SecurityException when the uid does not own the package, which becomes
      // false. A missing AppOpsManager raises NullPointerException instead, and that is not
      // caught.
      appOpsManager.checkPackage(uid, packageName);
      return true;
    } catch (SecurityException e) {
      return false;
    }
  }
}
