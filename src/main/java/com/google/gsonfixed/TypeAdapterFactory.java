/*
 * Supplies a type adapter for a requested type, given the Gson instance.
 */
package com.google.gsonfixed;

import com.google.gsonfixed.reflect.TypeToken;

public interface TypeAdapterFactory {
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken);
}
