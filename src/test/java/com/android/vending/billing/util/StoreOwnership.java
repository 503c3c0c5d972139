package com.android.vending.billing.util;

import java.util.Set;

/**
 * Test-only: the SKUs the billing stand-in counts as owned, and those whose purchase it lets
 * through (both empty unless a test adds one).
 */
public class StoreOwnership {
    public static Set<String> owned() {
        return IabHelper.ownedSkus;
    }

    public static Set<String> purchasable() {
        return IabHelper.purchasableSkus;
    }
}
