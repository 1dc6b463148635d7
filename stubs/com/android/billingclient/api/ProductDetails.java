/*
 * Stand-in for Play Billing's ProductDetails (see BillingClient). Every product id asked for has
 * details, priced in US dollars by this rule: the id's digits, in order (at most the last 6), are
 * the price in cents; an id without digits costs 99 cents. So "gem_499" is $4.99 (4990000 micros),
 * "coins100" is $1.00 and "vip" is $0.99.
 */
package com.android.billingclient.api;

import java.util.Locale;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId) {
        this.productId = productId;
        String digits = productId == null ? "" : productId.replaceAll("\\D", "");
        if (digits.length() > 6) {
            digits = digits.substring(digits.length() - 6);
        }
        long cents = digits.isEmpty() ? 99 : Long.parseLong(digits);
        offer = new OneTimePurchaseOfferDetails(cents * 10000, "USD",
                String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100));
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
