/*
 * Empty abstract base class in this package; it declares no fields or methods.
 */
package com.dorrefen.bk.ui.ixrotra;

abstract public class IxroTraStateBase {
}
