/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.dorrefen.bk.account;

public abstract class AccountStub {
}
