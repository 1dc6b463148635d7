/*
 * Stand-in for Play Billing's Purchase (see BillingClient). Only the test hook
 * BillingClient.testPaid makes one: a purchased product, with its order id, token, product ids and
 * the JSON they were read from.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final String originalJson;

    Purchase(String orderId, String purchaseToken, List<String> products, String packageName,
             String obfuscatedAccountId, long purchaseTime) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray(products));
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", obfuscatedAccountId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
