/*
 * Parses one product listing's JSON in the constructor into read-only fields and keeps the raw
 * text for toString. Nothing is changed after construction, so a changed listing means building a
 * new object from fresh JSON.
 */
package com.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's store listing, read from the JSON the billing service returns. */
public class SkuDetails {
    private final String json;
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        // Only productId is required: getString throws JSONException when it is missing, so a
        // listing without an id cannot be built and the caller gets the exception.
        sku = o.getString("productId");
        price = o.optString("price");
        // optLong yields 0 when the field is absent or not a number, and the optString fields
        // around it yield an empty string, so a missing price is not an error here.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
