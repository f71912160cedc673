package com.evvolia.payment;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    /** Product details by product id. */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    /** Owned purchases, whose signatures verified, by product id. */
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** Returns the details of a product, or null when the store gave none. */
    public SkuDetails getSkuDetails(String sku) {
        // Also null for products whose details were not asked for.
        return mSkuMap.get(sku);
    }

    /** Returns the owned purchase of a product, or null when there is none. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** True when the user owns a purchase of the product. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails d) {
        // Keyed by product id, so a later entry for the same id replaces the earlier one.
        mSkuMap.put(d.mSku, d);
    }

    void addPurchase(Purchase p) {
        // At most one purchase per product id; the last added wins.
        mPurchaseMap.put(p.getSku(), p);
    }
}
