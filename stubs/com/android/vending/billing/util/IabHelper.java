/*
 * Stand-in for the in-app billing helper (the store's billing service). It reaches no store and
 * answers unpaid: setup succeeds, the inventory holds no purchase, a purchase flow ends in a
 * failed result unless a test lets that SKU's purchase go through. Its callbacks come on the main
 * thread, as the store's do.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    // SKUs the stand-in store counts as owned: empty, so nothing is paid. Only tests add to it.
    static final Set<String> ownedSkus = new HashSet<>();
    // SKUs whose purchase flow goes through and makes them owned: empty; only tests add to it.
    static final Set<String> purchasableSkus = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (!disposed) callback.run();
        });
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(ownedSkus, querySkuDetails ? moreSkus : null);
        post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        post(() -> {
            if (!purchasableSkus.contains(sku)) {
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Purchase of " + sku + " failed: no store here"), null);
                return;
            }
            ownedSkus.add(sku);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), new Purchase(sku));
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Disposes the helper: callbacks still pending are dropped.
    public void a() {
        disposed = true;
    }
}
