/*
 * Gives the JSON property name to use for a Java field.
 */
package com.google.gsonfixed;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
    String translateName(Field field);
}
