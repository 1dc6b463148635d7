package com.lanbero.gamesdk.common.beans;

/**
 * A created order. platType says which of the store infos is filled.
 */
public class PayOrderData {

    private String orderId;
    private String platType;
    private GooglePayInfo googlePayInfo;
    private OneStorePayInfo oneStorePayInfo;

    public String getPlatType() {
        return platType;
    }

    public GooglePayInfo getGooglePayInfo() {
        return googlePayInfo;
    }

    public OneStorePayInfo getOneStorePayInfo() {
        return oneStorePayInfo;
    }
}
