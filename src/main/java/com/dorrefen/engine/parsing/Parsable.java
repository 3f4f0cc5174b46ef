package com.dorrefen.engine.parsing;

/**
 * Marks a model object that is read from the server's property lists and can load its fields
 * from another parsed object.
 */
public interface Parsable {
}
