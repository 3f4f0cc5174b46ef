package com.dorrefen.engine.billing;

/**
 * Receives the results of purchase transactions started through the store.
 */
public interface PurchaseDelegate {
}
