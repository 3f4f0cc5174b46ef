package app.permissions;

import android.content.Context;

import com.google.android.gms.common.util.p_2;

/** Check if the application is running as an Instant App. */
public abstract class InstantAppChecker {
  // A cache for the last Context provided.
  private static Context cachedContext;
  // The result computed for cachedContext.
  private static Boolean cachedInstantApp;

  /**
   * Caches one result per application context; a different application context recomputes and
   * replaces the cache.
   */
  public static synchronized boolean isInstantApp(Context context) {
    Context applicationContext = context.getApplicationContext();

    // Reuse the cached result while the application context is unchanged.
    if (cachedContext != null && cachedInstantApp != null && cachedContext == applicationContext) {
      return cachedInstantApp;
    }

    // Cleared first so a failure below does not leave the previous context's answer paired with
    // the new one.
    cachedInstantApp = null;
    if (p_2.d()) {
      cachedInstantApp = applicationContext.getPackageManager().isInstantApp();
    }

    // Otherwise, detect the Instant Apps runtime through class loading.
    else {
      ClassLoader classLoader = context.getClassLoader();
      try {
        String className = "com.google.android.instantapps.supervisor.InstantAppsRuntime";
        // Finding this runtime class means the process runs inside the Instant Apps supervisor.
        classLoader.loadClass(className);
        cachedInstantApp = Boolean.TRUE;
      } catch (ClassNotFoundException e) {
        cachedInstantApp = Boolean.FALSE;
      }
    }

    // Stored only after a result exists, so the cache check above never pairs a context with a
    // stale value.
    cachedContext = applicationContext;

    return cachedInstantApp;
  }
}
