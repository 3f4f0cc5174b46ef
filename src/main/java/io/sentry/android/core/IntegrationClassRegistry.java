package io.sentry.android.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static factories; being abstract, it is never instantiated directly.
 */
public abstract class IntegrationClassRegistry {
  /** Always returns {@code null}. */
  public static Map getFallbackFlags() {
    return null;
  }

  /**
   * Creates a map of class names to boolean flags.
   *
   * @return a map of class names to boolean flags
   */
  public static Map createClassFlags() {
    // Each call builds a new mutable map, so callers may change their copy without affecting later
    // calls.
    Map flags = new HashMap();
    // Keys are fully qualified class names; nested classes use the binary name with a dollar sign,
    // as on line 22.
    flags.put("androidx.compose.ui.node.Owner", false);
    flags.put("androidx.core.view.ScrollingView", true);
    flags.put("androidx.fragment.app.FragmentManager$FragmentLifecycleCallbacks", true);
    flags.put("androidx.lifecycle.Lifecycle", true);
    flags.put("io.sentry.android.distribution.DistributionIntegration", false);
    flags.put("io.sentry.android.fragment.FragmentLifecycleIntegration", true);
    flags.put("io.sentry.android.replay.ReplayIntegration", true);
    flags.put("io.sentry.android.timber.SentryTimberIntegration", false);
    flags.put("io.sentry.compose.gestures.ComposeGestureTargetLocator", false);
    flags.put("io.sentry.compose.viewhierarchy.ComposeViewHierarchyExporter", false);
    flags.put("timber.log.Timber", false);
    return flags;
  }
}
