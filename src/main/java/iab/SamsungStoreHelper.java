/*
 * Keeps one process-wide table from store name to the app's sku and that store's sku. The table is
 * filled only through the synchronized mapSku, so concurrent registrations never interleave inside
 * the HashMaps.
 */
package iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The sku names the Samsung store uses for the app's skus ("group|item"), per store package.
 */
public final class SamsungStoreHelper {

    private static final SamsungStoreHelper INSTANCE = new SamsungStoreHelper();

    private final Map<String, Map<String, String>> skus = new HashMap<String, Map<String, String>>();

    private SamsungStoreHelper() {
    }

    public static SamsungStoreHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the inner map the first time a store name is seen; mapping the same sku again for
     * that store replaces its earlier store sku.
     */
    public synchronized void mapSku(String sku, String storeName, String storeSku) {
        Map<String, String> map = skus.get(storeName);
        if (map == null) {
            map = new HashMap<String, String>();
            skus.put(storeName, map);
        }
        map.put(sku, storeSku);
    }
}
