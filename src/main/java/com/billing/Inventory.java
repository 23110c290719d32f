/*
 * Keeps an inventory query's results in two maps keyed by product id, one for listings and one for
 * owned purchases. Package code fills them through the add methods and callers read them by id;
 * adding a second entry with the same id replaces the first.
 */
package com.billing;

import java.util.HashMap;
import java.util.Map;

/** What an inventory query found: product listings and the verified purchases owned. */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * Returns null for an id that has no listing, just as getPurchase does for an id that is not
     * owned.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    @Override
    public String toString() {
        return "Inventory: listed " + skuMap.keySet() + ", owned " + purchaseMap.keySet();
    }
}
