/*
 * Custom conversion of a JSON element into a T, with a context for nested values.
 */
package com.google.gsonfixed;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    T deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException;
}
