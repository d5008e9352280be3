/*
 * Parses the store's purchase JSON once in the constructor, which throws JSONException unless the
 * text is an object. getSku returns null when productId is missing; the other getters return an
 * empty string.
 */
package com.brivivio.billiards.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store's purchase data describes it. */
public class Purchase {
    private final JSONObject data;

    public Purchase(String purchase_data) throws JSONException {
        data = new JSONObject(purchase_data);
    }

    public String getSku() {
        return data.optString("productId", null);
    }

    public String getOrderId() {
        return data.optString("orderId");
    }

    public String getPackageName() {
        return data.optString("packageName");
    }

    public String getToken() {
        return data.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return data.optString("developerPayload");
    }
}
