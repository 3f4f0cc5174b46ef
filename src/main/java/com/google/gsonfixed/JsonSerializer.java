/*
 * Custom conversion of a T into a JSON element, with a context for nested values.
 */
package com.google.gsonfixed;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T t, Type type, JsonSerializationContext jsonSerializationContext);
}
