/*
 * Stand-in for Google Play Billing's BillingClient, with only what this SDK calls. It connects at
 * once and answers unpaid: every product id asked for has details (price rule in ProductDetails),
 * a launched purchase comes back USER_CANCELED with no purchase, nothing is owned, consuming
 * answers OK. Every listener is called later on the main looper, never inside the call.
 *
 * TEST HOOK, for code under src/test only; nothing else may set it: while testPaid is true, a
 * launched purchase comes back OK with one PURCHASED Purchase built from the flow params (order id
 * "standin-order-N", token "standin-token-N", the flow's product ids), and it stays owned (listed by
 * queryPurchasesAsync and by owned(); launching its product again answers ITEM_ALREADY_OWNED)
 * until consumeAsync gets its token.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Test hook: see the top of this file. Only test code may set it. */
    public static volatile boolean testPaid = false;
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount = 0;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A copy of the purchases paid through the test hook and not yet consumed. */
    public static synchronized List<Purchase> owned() {
        return Collections.unmodifiableList(new ArrayList<>(owned));
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        post(() -> detailsListener.onProductDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED, "stand-in: unpaid");
        List<Purchase> purchases = null;
        if (testPaid) {
            List<String> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                products.add(p.productDetails.getProductId());
            }
            Purchase purchase = pay(products);
            if (purchase == null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "stand-in: owned");
            } else {
                result = ok();
                purchases = Collections.singletonList(purchase);
            }
        }
        BillingResult answer = result;
        List<Purchase> list = purchases;
        post(() -> listener.onPurchasesUpdated(answer, list));
        return ok();
    }

    /** Test hook path: a new owned purchase, or null when one of the products is owned already. */
    private static synchronized Purchase pay(List<String> products) {
        for (Purchase purchase : owned) {
            if (!Collections.disjoint(purchase.getProducts(), products)) {
                return null;
            }
        }
        int n = ++orderCount;
        Purchase purchase = new Purchase("standin-order-" + n, "standin-token-" + n, products);
        owned.add(purchase);
        return purchase;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = new ArrayList<>(owned());
        post(() -> purchasesListener.onQueryPurchasesResponse(ok(), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consume(params.purchaseToken);
        post(() -> consumeListener.onConsumeResponse(ok(), params.purchaseToken));
    }

    private static synchronized void consume(String purchaseToken) {
        owned.removeIf(p -> p.getPurchaseToken().equals(purchaseToken));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}
