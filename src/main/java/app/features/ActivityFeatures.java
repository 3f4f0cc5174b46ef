/*
 * Lets callers ask whether an activity's optional features are usable.
 */
package app.features;

/**
 * Optional features an activity offers (video offers); {@link #isEnabled()} says whether they
 * can be used.
 */
public interface ActivityFeatures {
    boolean isEnabled();
}
