/*
 * Stand-in for an in-app billing purchase (see IabHelper in this folder).
 */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
