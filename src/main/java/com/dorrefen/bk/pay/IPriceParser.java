package com.dorrefen.bk.pay;

/**
 * Reads a store's price text (e.g. "1,99 €") into amount and currency.
 */
public interface IPriceParser {
}
