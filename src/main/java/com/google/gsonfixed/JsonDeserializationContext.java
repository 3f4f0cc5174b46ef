/*
 * Lets a custom deserializer convert a nested JSON element to a given type.
 */
package com.google.gsonfixed;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {
    <T> T deserialize(JsonElement jsonElement, Type type) throws JsonParseException;
}
