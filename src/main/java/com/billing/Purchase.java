/*
 * Parses a purchase's JSON once in the constructor, keeping the raw text for toString and the
 * order id, product id and token as fields that never change afterwards.
 */
package com.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase whose signed data has been verified, read from the service's purchase JSON. */
public class Purchase {
    private final String json;
    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        orderId = o.optString("orderId");
        // Only productId is required: getString throws JSONException when it is absent, while the
        // optString fields fall back to an empty string.
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
