/*
 * Decides, per class and per field, whether JSON conversion leaves it out.
 */
package com.google.gsonfixed;

public interface ExclusionStrategy {
    boolean shouldSkipClass(Class<?> cls);

    boolean shouldSkipField(FieldAttributes fieldAttributes);
}
