package com.android.vending.billing.util;

import java.util.Set;

/**
 * Test-only: the SKUs the billing stand-in counts as owned (empty unless a test adds one).
 */
public class StoreOwnership {
    public static Set<String> owned() {
        return IabHelper.ownedSkus;
    }
}
