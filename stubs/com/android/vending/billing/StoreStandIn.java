// Stands in for the Google Play Store's billing service. It answers unpaid: billing is supported,
// it lists its catalog of the app's 8 products, owns no purchases and takes no payment.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class StoreStandIn extends IInAppBillingService.Stub {
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5, ERROR = 6, ITEM_NOT_OWNED = 8;

    /** productId, title, description (a credit pack's is its token count), price in USD micros. */
    private static final String[][] CATALOG = {
            {"small_credit_pack", "Small credit pack", "10", "990000"},
            {"medium_credit_pack", "Medium credit pack", "50", "2990000"},
            {"big_credit_pack", "Big credit pack", "150", "5990000"},
            {"all_access", "All access", "Every theme without tokens", "9990000"},
            {"medium_credit_pack_sale", "Medium credit pack, sale", "50", "1990000"},
            {"all_access_sale", "All access, sale", "Every theme without tokens", "4990000"},
            {"no_ads", "No ads", "Removes the ads", "1990000"},
            {"no_ads_sale", "No ads, sale", "Removes the ads", "990000"},
    };

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the "inapp" type is answered OK here; a "subs" query gets BILLING_UNAVAILABLE,
        // unlike the Play Store, which also serves subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || !"inapp".equals(type)) {
            reply.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String[] p : CATALOG) {
            if (!skus.contains(p[0])) continue;
            long micros = Long.parseLong(p[3]);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("productId", p[0]);
            d.put("type", "inapp");
            // The price is always in US dollars with US formatting, so 2990000 micros gives
            // "$2.99"; the Play Store quotes the user's own currency.
            d.put("price", String.format(Locale.US, "$%.2f", micros / 1e6));
            d.put("price_amount_micros", micros);
            d.put("price_currency_code", "USD");
            d.put("title", p[1]);
            d.put("description", p[2]);
            details.add(new JSONObject(d).toString());
        }
        reply.putInt(RESPONSE_CODE, OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    /** No payment can be taken here, so every buy is refused. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, ERROR);
        return reply;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        reply.putInt(RESPONSE_CODE, OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return reply;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // The result is always not owned, since getPurchases lists nothing; the Play Store
        // consumes an owned token with OK.
        return ITEM_NOT_OWNED;
    }
}
