/*
 * Stand-in for the in-app billing inventory (see IabHelper in this folder): the owned SKUs and
 * the details of the SKUs asked for.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, SkuDetails> details = new HashMap<>();

    Inventory(Set<String> owned, List<String> skus) {
        for (String sku : owned) purchases.put(sku, new Purchase(sku));
        if (skus != null) for (String sku : skus) details.put(sku, new SkuDetails(sku));
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
