package com.velterix.web.IApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases the billing service still holds, by SKU.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /** Returns null when the SKU was not bought. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
