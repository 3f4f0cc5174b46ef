/*
 * Produces new instances of T without arguments.
 */
package com.google.gsonfixed.internal;

public interface ObjectConstructor<T> {
    T construct();
}
