/*
 * Read-only holder of a ONE store purchase's product and user fields.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * What a ONE store purchase of an order needs.
 */
public class OneStorePayInfo {

    /**
     * With no setters, these fields can only be filled reflectively, e.g. by Gson, and stay null
     * when absent.
     */
    private String productId;
    private String developLoader;
    private String productName;
    private String userId;

    public String getProductId() {
        return productId;
    }

    public String getDevelopLoader() {
        return developLoader;
    }

    public String getProductName() {
        return productName;
    }

    public String getUserId() {
        return userId;
    }
}
