/*
 * Declares an abstract dialog type that has no members.
 */
package com.dorrefen.bk.dialog;

public abstract class EmptyAbstractDialog {
}
