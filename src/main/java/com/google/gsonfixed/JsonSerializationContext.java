/*
 * Lets a custom serializer convert nested objects, by runtime type or a given type.
 */
package com.google.gsonfixed;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    JsonElement serialize(Object obj);

    JsonElement serialize(Object obj, Type type);
}
