/*
 * Stand-in for an in-app product's details (see IabHelper in this folder). The stand-in store
 * lists every product at one price.
 */
package com.android.vending.billing.util;

public class SkuDetails {
    static final String PRICE = "$0.99";
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    // The price
    public String b() {
        return PRICE;
    }

    // The title
    public String c() {
        return sku;
    }
}
