/*
 * Creates an object of the given type for deserialization to populate.
 */
package com.google.gsonfixed;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    T createInstance(Type type);
}
