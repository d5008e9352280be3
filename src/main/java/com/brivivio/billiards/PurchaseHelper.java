/*
 * Opens the store's buy screen for a SKU and sends its result to Main for server verification;
 * consumeAsync consumes a purchase token and logs the outcome. Buying works only between
 * createBilling and onDestroy, which set and clear one flag.
 */
package com.brivivio.billiards;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BuyActivity;
import com.brivivio.billiards.util.Purchase;
import com.junerking.utils.LogUtils;

/** Buys through the store's buy screen; the game server verifies a purchase before it is consumed. */
public class PurchaseHelper {
    private static final int RC_REQUEST = 10001;

    /** 0 to 5 are coin packs, 6 to 11 other items; all but 0 and 6 also turn the ads off. */
    public static String[] sku_ids = {"coins_1", "coins_2", "coins_3", "coins_4", "coins_5", "coins_6",
            "item_1", "item_2", "item_3", "item_4", "item_5", "item_6"};
    /**
     * COUNT[i] pairs with sku_ids[i], so index 2 pairs coins_3 with 6000.
     */
    public static int[] COUNT = {1000, 3000, 6000, 15000, 40000, 100000, 1, 1, 1, 1, 1, 1};

    private final Main main;
    private boolean billing = false;

    public PurchaseHelper(Main main) {
        this.main = main;
    }

    public void createBilling() {
        billing = true;
    }

    public void callBilling(String sku) {
        // Before createBilling or after onDestroy no buy screen opens; toast 13 shows instead.
        if (!billing) {
            main.showToast(13, null);
            return;
        }
        main.startActivityForResult(new Intent(main, BuyActivity.class).putExtra(BuyActivity.EXTRA_SKU, sku),
                RC_REQUEST);
    }

    public boolean handleActivityResult(int request, int result, Intent data) {
        // Other request codes return false so the caller can handle them elsewhere.
        if (request != RC_REQUEST) {
            return false;
        }
        // A cancelled result, missing data or JSON that fails to parse still returns true, but
        // sends nothing.
        if (result == Activity.RESULT_OK && data != null && data.hasExtra(BuyActivity.PURCHASE_DATA)) {
            try {
                Main.app.sendPurchaseInfoToServerToVerifyAndConsume(
                        new Purchase(data.getStringExtra(BuyActivity.PURCHASE_DATA)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void consumeAsync(Purchase purchase) {
        LogUtils.out("consume " + purchase.getSku() + ": " + BuyActivity.consumePurchase(purchase.getToken()));
    }

    public void onDestroy() {
        billing = false;
    }
}
