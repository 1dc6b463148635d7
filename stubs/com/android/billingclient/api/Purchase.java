/*
 * Stand-in for Play Billing's Purchase (see BillingClient). Only the test hook
 * BillingClient.testPaid makes one: a purchased product, with its order id, token and product ids.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;

    Purchase(String orderId, String purchaseToken, List<String> products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.products = Collections.unmodifiableList(new ArrayList<>(products));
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

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
