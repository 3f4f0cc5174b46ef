/*
 * Static hook that makes a JsonReader treat its pending property name as a value; INSTANCE stays
 * null until assigned.
 */
package com.google.gsonfixed.internal;

import com.google.gsonfixed.stream.JsonReader;

import java.io.IOException;

public abstract class JsonReaderInternalAccess {
    public static JsonReaderInternalAccess INSTANCE;

    public abstract void promoteNameToValue(JsonReader jsonReader) throws IOException;
}
