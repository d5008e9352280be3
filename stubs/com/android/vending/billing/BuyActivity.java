// Stand-in for the store's in-app billing: its buy screen answers every purchase unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BuyActivity extends Activity {
    public static final String EXTRA_SKU = "sku";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Tokens of the purchases paid and not consumed yet. */
    public static final Set<String> owned = ConcurrentHashMap.newKeySet();
    private static int orders = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** The answer to buyIntent had it been paid; only a test calls this. */
    public static synchronized Intent pay(Intent buyIntent) throws JSONException {
        int order = ++orders;
        String token = "token-" + order;
        owned.add(token);
        JSONObject data = new JSONObject().put("orderId", "order-" + order)
                .put("packageName", buyIntent.getComponent().getPackageName())
                .put("productId", buyIntent.getStringExtra(EXTRA_SKU)).put("purchaseToken", token);
        return new Intent().putExtra(PURCHASE_DATA, data.toString());
    }

    /** False when no paid purchase has this token. */
    public static boolean consumePurchase(String token) {
        return owned.remove(token);
    }
}
