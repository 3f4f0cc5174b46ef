/*
 * Runtime field annotation that gives the JSON property name used for the field.
 */
package com.google.gsonfixed.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
    String value();
}
